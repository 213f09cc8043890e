/*
 * Drives the plan-switch screen, using the "switch_to_pulse" flag in intentBundle both to pick
 * what the view shows and to pick what switchSubscription does. With the flag set, it opens the
 * store with the PULSE type. Otherwise it calls the API to end the subscription named by
 * "subscription_id", then updates the current user and the view. While registered with Notifier,
 * between onCreate and onDestroy, view-change and dismiss events move the inherited stack level up
 * and down. The stack level is reset to 0 when the view is unset.
 */
package com.brameno.android.presenter;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.brameno.android.BalanceFormatter;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.ui.DateUtil;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.NotificationDismissEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.view.SwitchingView;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.SubscriptionNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public class SwitchingPresenter extends LayerViewPresenter<SwitchingView> {

    private static final String TAG = SwitchingPresenter.class.getSimpleName();
    /**
     * Shared instance, built on the first getInstance call and returned by every later call.
     */
    private static SwitchingPresenter instance;
    private Subscription subscription;

    public static SwitchingPresenter getInstance() {
        if (instance == null) {
            instance = new SwitchingPresenter();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets the @Subscribe methods below receive Notifier events; onDestroy
        // unregisters before the parent's teardown.
        Notifier.getInstance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        Notifier.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public void onSetView() {
        super.onSetView();
        // A missing bundle or an absent key both fall to the refuel branch, because
        // Bundle.getBoolean returns false for a missing key.
        if (intentBundle != null && intentBundle.getBoolean("switch_to_pulse")) {
            view.setSubscription();
        } else {
            view.setRefuel(CurrentUserUpdater.getCurrentUser().isRefuelGrandfather());
        }
    }

    @Override
    public void onUnsetView() {
        super.onUnsetView();
        // The stack count is cleared here, so whatever viewChange and dismissEvent added does not
        // carry over to the next view.
        this.setStackLevel(0);
    }

    @Subscribe
    public void errorDismissed(NotificationDismissEvent event) {

    }

    public void switchSubscription() {
        // Loading is shown first; the missing-bundle path ends it with returnReady, the refuel
        // path ends it when the API answers, and the pulse path hands off to the store view.
        view.submitLoading();

        if (intentBundle == null) {
            Notifier.getInstance().post(new NotificationEvent("No Subscription ID!", NotificationEvent.NEGATIVE));
            view.returnReady();
            return;
        }

        if (intentBundle.getBoolean("switch_to_pulse")) {
            switchToNeverstop();
        } else {
            switchToRefuel();
        }
    }

    private void switchToNeverstop() {
        Bundle bundle = new Bundle();
        // No API call happens on this branch; the store view gets the PULSE type through the
        // event's bundle.
        bundle.putString("store_type", StoreFragmentMVP.StoreType.PULSE.stringValue);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.STORE, bundle));
    }

    private void switchToRefuel() {
        // Async Subscription completion stuff
        KarmaApplication.getApiClient().getUnsubscribeSubscriptionObservable(intentBundle.getString("subscription_id"), TAG).subscribe(sub -> {
            // The new subscription is broadcast and stored as the current user's before the
            // balance and end date are read for the completion screen.
            SubscriptionNotifier.getInstance().post(sub);
            CurrentUserUpdater.setSubscription(sub);

            String balance = BalanceFormatter.formatBalance(CurrentUserUpdater.getCurrentUser().getBalance());
            String endDate = DateUtil.dateFormat_MMMM_d().format(sub.getEndsAt());

            // The view may have been unset before the answer came.
            if (view != null)
                view.setRefuelCompletion(balance, endDate);
        }, error -> {
            // On failure the user gets a negative notification, and the view, if still set, leaves
            // its loading state.
            Notifier.getInstance().post(new NotificationEvent("Failed to unsubscribe", NotificationEvent.NEGATIVE));
            if (view != null)
                view.returnReady();
        });
    }

    @Subscribe
    @Override
    public void viewChange(ViewEvent event) {
        // Each view change counts one level up; dismissEvent counts one down.
        this.incrementStack();
    }

    @Subscribe
    @Override
    public void dismissEvent(DismissEvent event) {
        this.decrementStack();
    }
}
