/*
 * Stand-in for Realm's Android library (io.realm.internal.ColumnType; the real one is native code
 * that cannot load here): the kinds of column the generated proxies create.
 */
package io.realm.internal;

public enum ColumnType {
    INTEGER,
    BOOLEAN,
    STRING,
    FLOAT,
    DATE,
    LINK
}
