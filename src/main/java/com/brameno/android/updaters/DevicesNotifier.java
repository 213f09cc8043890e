/*
 * Separate Otto Bus carrying device-list events; DevicesUpdater registers its producer here and
 * posts each fetched list.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class DevicesNotifier {
    public static final DevicesNotifier notifier = new DevicesNotifier();
    public static final Bus bus = new Bus();

    public static DevicesNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        bus.unregister(object);
    }

    public void post(Object object) {
        // Dispatches to every handler registered for the event's class or its supertypes.
        bus.post(object);
    }
}
