/*
 * One shared instance over a private Otto Bus; subscribe, unsubscribe and post pass straight
 * through to it.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class ViewChangeNotifier {
    private static final ViewChangeNotifier notifier = new ViewChangeNotifier();
    /**
     * new Bus() uses Otto's main-thread enforcer, so calls here must come from the Android main
     * thread.
     */
    private static final Bus bus = new Bus();


    public static ViewChangeNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        bus.unregister(object);
    }

    public void post(Object object) {
        bus.post(object);
    }
}
