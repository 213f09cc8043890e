/*
 * Stand-in for Realm's Android library (io.realm.internal.Table; the real one is native code that
 * cannot load here): a named table that keeps its columns and rows in memory.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<ColumnType> columnTypes = new ArrayList<>();
    private final Map<Long, Table> linkTargets = new HashMap<>();
    /**
     * One cell per column in each row, read and written through Row.
     */
    final List<List<Object>> rows = new ArrayList<>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        columnNames.add(name);
        columnTypes.add(type);
        for (List<Object> row : rows) {
            row.add(null);
        }
        return columnNames.size() - 1;
    }

    public long addColumnLink(ColumnType type, String name, Table table) {
        long columnIndex = addColumn(type, name);
        linkTargets.put(columnIndex, table);
        return columnIndex;
    }

    /**
     * An empty name means no primary key. This table keeps no key index, so a named key only has
     * to be one of its columns.
     */
    public void setPrimaryKey(String columnName) {
        if (!columnName.isEmpty() && getColumnIndex(columnName) == -1) {
            throw new IllegalArgumentException("Field '" + columnName + "' does not exist.");
        }
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * -1 when no column has that name.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get(columnIndex);
    }

    /**
     * Same column names and types in the same order, and link columns pointing at tables of the
     * same name.
     */
    public boolean hasSameSchema(Table table) {
        if (!columnNames.equals(table.columnNames) || !columnTypes.equals(table.columnTypes)) {
            return false;
        }
        for (Map.Entry<Long, Table> entry : linkTargets.entrySet()) {
            Table other = table.linkTargets.get(entry.getKey());
            if (other == null || !other.getName().equals(entry.getValue().getName())) {
                return false;
            }
        }
        return true;
    }
}
