/*
 * Stand-in for Realm's Android library (io.realm.RealmObject; the real one is native code that
 * cannot load here): the base of stored classes. row and realm are set only on objects backed by
 * a table row, as the generated proxies expect; the in-memory store keeps plain objects.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    public boolean isValid() {
        return row != null && row.isAttached();
    }
}
