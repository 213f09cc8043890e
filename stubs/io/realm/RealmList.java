/*
 * Stand-in for Realm's Android library (io.realm.RealmList; the real one is native code that
 * cannot load here): a list field of stored objects.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public void add(int location, E object) {
        objects.add(location, object);
    }
}
