/*
 * Singleton holding a private Otto Bus; register, unregister and post are forwarded to it
 * unchanged.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class Notifier {
    private static final Notifier notifier = new Notifier();
    private static final Bus bus = new Bus();


    public static Notifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        // Otto scans the object's @Subscribe and @Produce methods when it is registered.
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        bus.unregister(object);
    }

    public void post(Object object) {
        bus.post(object);
    }
}
