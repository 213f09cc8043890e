/*
 * Wraps one process-wide Otto Bus behind a shared instance, so objects registered here receive
 * only events posted through this notifier.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class ActivityNotifier {
    public static final ActivityNotifier notifier = new ActivityNotifier();
    public static final Bus bus = new Bus();


    public static ActivityNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        // Otto throws IllegalArgumentException if the object was never registered.
        bus.unregister(object);
    }

    public void post(Object object) {
        bus.post(object);
    }
}
