/*
 * Stand-in for Realm's Android library (io.realm.Realm; the real one is native code that cannot
 * load here): a small object store in memory, one per configuration (keyed by its path, which is
 * made from the configuration name). It holds copies of what copyToRealm gets and gives them back
 * through allObjects. Writes go to a working copy that commitTransaction publishes at once.
 */
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm implements Closeable {

    /**
     * Path -> (class -> stored objects), shared by every instance opened on the same configuration.
     */
    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();

    /**
     * One writer at a time, as in Realm: beginTransaction waits until the open transaction ends.
     */
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    private final RealmConfiguration configuration;
    /**
     * The working copy of the open transaction, or null outside a transaction.
     */
    private Map<Class<?>, List<RealmObject>> pending;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        checkIfValid();
        List<E> objects = new ArrayList<>();
        synchronized (STORES) {
            for (RealmObject object : objects(clazz)) {
                objects.add(clazz.cast(object));
            }
        }
        return new RealmResults<>(objects);
    }

    public <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        checkIfValid();
        synchronized (STORES) {
            return clazz.cast(objects(clazz).get((int) rowIndex));
        }
    }

    public void beginTransaction() {
        checkIfValid();
        if (pending != null) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        WRITE_LOCK.lock();
        Map<Class<?>, List<RealmObject>> working = new HashMap<>();
        synchronized (STORES) {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : store().entrySet()) {
                working.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
        pending = working;
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (STORES) {
            STORES.put(getPath(), pending);
        }
        endTransaction();
    }

    public void clear(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        pending.remove(clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            objects(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
        }
    }

    /**
     * The stored copy is detached from the caller's object: later changes to either do not reach
     * the other. Linked objects and lists are copied along with their owner.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        E copy = copyObject(object, new IdentityHashMap<RealmObject, RealmObject>());
        objects(object.getClass()).add(copy);
        return copy;
    }

    /**
     * A transaction still open is dropped, unpublished.
     */
    @Override
    public void close() {
        if (pending != null) {
            endTransaction();
        }
        closed = true;
    }

    private void checkInTransaction() {
        checkIfValid();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void endTransaction() {
        pending = null;
        WRITE_LOCK.unlock();
    }

    /**
     * Inside a transaction this is the working copy, so a transaction reads its own writes.
     */
    private List<RealmObject> objects(Class<?> clazz) {
        Map<Class<?>, List<RealmObject>> objectsByClass = pending != null ? pending : store();
        List<RealmObject> objects = objectsByClass.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            objectsByClass.put(clazz, objects);
        }
        return objects;
    }

    private Map<Class<?>, List<RealmObject>> store() {
        Map<Class<?>, List<RealmObject>> store = STORES.get(getPath());
        if (store == null) {
            store = new HashMap<>();
            STORES.put(getPath(), store);
        }
        return store;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyObject(E source, Map<RealmObject, RealmObject> copies) {
        if (source == null) {
            return null;
        }
        // An object reached twice in one graph is copied once, so shared links stay shared.
        RealmObject done = copies.get(source);
        if (done != null) {
            return (E) done;
        }
        try {
            Constructor<? extends RealmObject> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copies.put(source, copy);
            for (Class<?> type = source.getClass(); type != RealmObject.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, copyValue(field.get(source), copies));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + source.getClass().getName(), e);
        }
    }

    private static Object copyValue(Object value, Map<RealmObject, RealmObject> copies) {
        if (value instanceof RealmObject) {
            return copyObject((RealmObject) value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<RealmObject> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copyObject((RealmObject) element, copies));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        // Strings, boxed numbers and booleans cannot change, so they are shared.
        return value;
    }
}
