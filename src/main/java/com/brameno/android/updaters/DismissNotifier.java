/*
 * Keeps its own private Otto Bus behind a single instance, so events posted here reach only
 * objects registered here.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class DismissNotifier {
    private static final DismissNotifier notifier = new DismissNotifier();
    private static final Bus bus = new Bus();


    public static DismissNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        bus.unregister(object);
    }

    public void post(Object object) {
        // An event with no registered handler is wrapped in Otto's DeadEvent and posted again.
        bus.post(object);
    }
}
