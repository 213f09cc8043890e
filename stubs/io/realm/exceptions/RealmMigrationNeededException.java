/*
 * Stand-in for Realm's Android library (io.realm.exceptions.RealmMigrationNeededException; the
 * real one is native code that cannot load here): a stored schema differs from the classes.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return canonicalRealmPath;
    }
}
