/*
 * Stand-in for Realm's Android library (io.realm.internal.Row; the real one is native code that
 * cannot load here): one row of a Table, its cells read and written by column index.
 */
package io.realm.internal;

import java.util.Date;

public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        return index < table.rows.size();
    }

    public String getString(long columnIndex) {
        return (String) get(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, value);
    }

    public Date getDate(long columnIndex) {
        Long time = (Long) get(columnIndex);
        return time == null ? null : new Date(time);
    }

    public void setDate(long columnIndex, Date date) {
        set(columnIndex, date == null ? null : date.getTime());
    }

    public long getLong(long columnIndex) {
        Long value = (Long) get(columnIndex);
        return value == null ? 0 : value;
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public boolean isNullLink(long columnIndex) {
        return get(columnIndex) == null;
    }

    /**
     * The index of the linked row in the column's target table.
     */
    public long getLink(long columnIndex) {
        return (Long) get(columnIndex);
    }

    public void setLink(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public void nullifyLink(long columnIndex) {
        set(columnIndex, null);
    }

    private Object get(long columnIndex) {
        return table.rows.get((int) index).get((int) columnIndex);
    }

    private void set(long columnIndex, Object value) {
        table.rows.get((int) index).set((int) columnIndex, value);
    }
}
