/*
 * Drives a persistent banner that shows one of three notices: no internet, update payment for a
 * suspended subscription, or out of data. It listens on two buses, for connectivity events and for
 * Subscription updates, and checks the current user's subscription once at creation so the banner
 * is correct before any update arrives. Tapping the banner opens the payment editor or the store,
 * depending on which notice is showing.
 */
package com.brameno.android.presenter;

import android.os.Bundle;
import android.os.SystemClock;

import com.squareup.otto.Subscribe;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.enums.SubscriptionStatus;
import com.brameno.android.ui.events.NoInternetEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.PersistentNotificationView;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.SubscriptionNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public class PersistentNotificationPresenter extends BasePresenter<PersistentNotificationView> {

    private long mLastClickTime = 0;
    Notifier notifier;
    SubscriptionNotifier subscriptionNotifier;

    @Override
    public void onCreate() {
        notifier = Notifier.getInstance();
        notifier.subscribe(this);

        subscriptionNotifier = SubscriptionNotifier.getInstance();
        subscriptionNotifier.subscribe(this);
        // Reuses the bus handler for the initial state; without a current user, nothing is shown
        // until a Subscription event arrives.
        if (CurrentUserUpdater.getCurrentUser() != null) suspendedEvent(CurrentUserUpdater.getCurrentUser().getSubscription());
    }


    @Override
    public void onDestroy() {
        // unsubscribe from the notifiers
        if (notifier != null) {
            notifier.unsubscribe(this);
        }

        if (subscriptionNotifier != null) {
            subscriptionNotifier.unsubscribe(this);
        }

        notifier = null;
        subscriptionNotifier = null;
    }

    @Subscribe
    public void receiveEvent(NoInternetEvent event) {
        // The banner is hidden only when it is the no-internet notice, so reconnecting does not
        // clear a payment or data warning.
        if (event.isNotConnected()) {
            view.showNoInternet();
        } else if (view.isNoInternet())
            view.hideNotification();
    }

    @Subscribe
    public void suspendedEvent(Subscription sub) {
        // Suspension takes priority over running out of data. With a data cap of 500 and usage of
        // 500, the difference is 0, so the out-of-data notice is shown.
        if (sub != null && sub.getStatus() != null && sub.getStatus() == SubscriptionStatus.SUSPENDED) {
            view.showUpdatePayment();
        } else if (sub != null && sub.getPlan() != null && sub.getDataCap() - sub.getBillingCycleUsage() <= 0) {
            view.showOutOfData();
        } else if (view.isUpdatePayment() || view.isOutOfData()) {
            view.hideNotification();
        }
    }

    public void buttonClicked() {
        // preventing double clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        // The action follows the notice currently shown; a tap on the no-internet banner posts
        // nothing.
        if (view.isUpdatePayment()) {
            ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_PAYMENT, null));
        } else if (view.isOutOfData()) {
            ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.STORE, new Bundle()));
        }
    }
}
