/*
 * Shared Otto Bus for User events: CurrentUserUpdater registers on it as the producer and posts
 * each fetched User to its subscribers.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class CurrentUserNotifier {
    private static final String TAG = CurrentUserNotifier.class.getSimpleName();
    public static final CurrentUserNotifier notifier = new CurrentUserNotifier();
    public static final Bus bus = new Bus();


    public static CurrentUserNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        // A subscriber for a type that has a producer here receives that producer's current value
        // at once, unless it is null.
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        bus.unregister(object);
    }

    public void post(Object object) {
        bus.post(object);
    }
}
