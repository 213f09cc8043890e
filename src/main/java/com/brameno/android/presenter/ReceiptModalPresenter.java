/*
 * Shows in the receipt modal whether the current subscription is active, along with the user's
 * first payment option, or null when the user has none. Between onCreate and onDestroy it listens
 * on the Notifier and SubscriptionNotifier buses, and a PaymentOption event replaces the payment
 * info shown. purchase only makes the view disappear, and updatePayment posts an EDIT_PAYMENT view
 * change.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.ReceiptModalView;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.SubscriptionNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public class ReceiptModalPresenter extends BasePresenter<ReceiptModalView> {

    /**
     * Created lazily by getInstance, and that one instance is reused afterwards.
     */
    private static ReceiptModalPresenter instance;
    private static final String TAG = ReceiptModalPresenter.class.getSimpleName();

    public static ReceiptModalPresenter getInstance() {
        if (instance == null) {
            instance = new ReceiptModalPresenter();
        }
        return instance;
    }

    @Override
    public void onSetView() {
        super.onSetView();
        Subscription sub = CurrentUserUpdater.getCurrentUser().getSubscription();
        // A null subscription shows as inactive.
        view.setActivePulse(sub != null &&sub.getStatus().isActiveSub());
        // An empty list shows null payment info instead of reading element 0.
        if(CurrentUserUpdater.getCurrentUser().getPaymentOptions().size() > 0) {
            view.setPaymentInfo(CurrentUserUpdater.getCurrentUser().getPaymentOptions().get(0));
        }else{
            view.setPaymentInfo(null);
        }
    }


    public void purchase() {
        view.disappear();
    }

    public void updatePayment() {
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_PAYMENT, null));
    }

    @Subscribe
    public void paymentEvent(PaymentOption paymentOption){
        // Events can arrive while no view is attached, and those are dropped.
        if(view != null){
            view.setPaymentInfo(paymentOption);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.getInstance().subscribe(this);
        SubscriptionNotifier.getInstance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes in the reverse order of onCreate, before super.onDestroy.
        SubscriptionNotifier.getInstance().unsubscribe(this);
        Notifier.getInstance().unsubscribe(this);
        super.onDestroy();
    }
}
