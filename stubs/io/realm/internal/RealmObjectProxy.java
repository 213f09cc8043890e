/*
 * Stand-in for Realm's Android library (io.realm.internal.RealmObjectProxy; the real one is native
 * code that cannot load here): marks the generated proxy classes.
 */
package io.realm.internal;

public interface RealmObjectProxy {
}
