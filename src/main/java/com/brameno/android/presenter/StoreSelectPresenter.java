/*
 * Drives the store selection screen. It listens for current-user updates to switch the view
 * between its Pulse and Refuel states and to set the private-mode option. Button actions become
 * ViewEvents posted on ViewChangeNotifier, each carrying a Bundle of arguments. It also answers
 * view-change and dismiss events by adjusting the LayerViewPresenter stack, and its registration
 * for user updates spans onCreate to onDestroy.
 */
package com.brameno.android.presenter;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.brameno.android.api.models.User;
import com.brameno.android.enums.SubscriptionStatus;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.view.StoreSelectView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.ViewChangeNotifier;

public class StoreSelectPresenter extends LayerViewPresenter<StoreSelectView>{
    final private static String TAG = StoreSelectPresenter.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        CurrentUserNotifier.getInstance().subscribe(this);

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, mirroring onCreate, where registration follows
        // super.onCreate.
        CurrentUserNotifier.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    @Subscribe
    public void onUserEvent(User user) {
        // A user counts as subscribed only when subscription, plan and plan code are all non-null.
        // In that case the view shows Pulse, flagged when the status is CANCELLED; otherwise it
        // shows Refuel.
        if(user.getSubscription()!=null&&user.getSubscription().getPlan()!=null&&user.getSubscription().getPlan().getCode()!=null) {
            SubscriptionStatus status = user.getSubscription().getStatus();
            view.setOnPulse( status==SubscriptionStatus.CANCELLED);
        } else {
            view.setOnRefuel();
        }
        // The private-mode flag is set whichever subscription branch ran.
        view.setOnPrivateMode(user.isCanUsePrivateMode());
    }

    /**
     * Both store methods post the same event, STORE, and differ only in "store_type".
     */
    public void pulseStore() {
        Bundle args = new Bundle();
        args.putString("store_type", StoreFragmentMVP.StoreType.PULSE.stringValue);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.STORE,args));
    }

    public void refuelStore() {
        Bundle args = new Bundle();
        args.putString("store_type", StoreFragmentMVP.StoreType.REFUEL.stringValue);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.STORE,args));

    }

    public void switchPulse() {
        Bundle args = new Bundle();
        // Requires a current user with a subscription. The id tells the switching screen which
        // subscription to change, and switch_to_pulse picks the direction.
        args.putString("subscription_id", CurrentUserUpdater.getCurrentUser().getSubscription().getId());
        args.putBoolean("switch_to_pulse",true);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SWITCHING,args));

    }

    public void switchRefuel() {
        Bundle args = new Bundle();
        args.putBoolean("switch_to_pulse",false);
        args.putString("subscription_id", CurrentUserUpdater.getCurrentUser().getSubscription().getId());
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SWITCHING,args));

    }


    public void premium() {
        Bundle args = new Bundle();
        // premium and managePremium post the same PREMIUM_SWITCHING event and differ only in
        // switch_to_premium.
        args.putBoolean("switch_to_premium", true);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.PREMIUM_SWITCHING,args));
    }

    public void managePremium() {
        Bundle args = new Bundle();
        args.putBoolean("switch_to_premium", false);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.PREMIUM_SWITCHING,args));
    }

    @Override
    @Subscribe
    public void viewChange(ViewEvent event) {
        // Each ViewEvent received raises the stack through incrementStack, and each DismissEvent
        // lowers it through decrementStack.
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }

}
