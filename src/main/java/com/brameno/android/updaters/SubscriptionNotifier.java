/*
 * Private Otto Bus behind one instance; CurrentUserUpdater posts a fetched user's subscription
 * here whenever it is not null.
 */
package com.brameno.android.updaters;

import com.squareup.otto.Bus;

public class SubscriptionNotifier {
    private static final SubscriptionNotifier notifier = new SubscriptionNotifier();
    private static final Bus bus = new Bus();


    public static SubscriptionNotifier getInstance() {
        return notifier;
    }

    public void subscribe(Object object) {
        // Registration makes the object's @Subscribe methods receive every later post here.
        bus.register(object);
    }

    public void unsubscribe(Object object) {
        bus.unregister(object);
    }

    public void post(Object object) {
        bus.post(object);
    }
}
