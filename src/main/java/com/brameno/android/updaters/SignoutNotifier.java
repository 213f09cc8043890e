/*
 * Single shared instance over a private Otto Bus, kept apart from the other notifiers so its
 * events reach only its own subscribers.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class SignoutNotifier {
    private static final SignoutNotifier notifier = new SignoutNotifier();
    private static final Bus bus = new Bus();

    public static SignoutNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        // Otto throws IllegalArgumentException when the object is not currently registered.
        bus.unregister(object);
    }

    public void post(Object object) {
        bus.post(object);
    }
}
