/*
 * Drives the premium screen in one of two modes. onSetView reads "switch_to_premium" from the
 * intent bundle and puts the view into switching or manage mode. onCreate reads that flag, so
 * store subscription products are fetched only if the view was set in switching mode first; when
 * they arrive, the purchase container is shown. goPremium creates an order from the first product
 * and the first payment option, then checkOrder polls the order state every second until it is
 * paid, fails or errors, and posts notifications on the Notifier bus, which this presenter listens
 * on between onCreate and onDestroy.
 */
package com.brameno.android.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.models.Order;
import com.brameno.android.api.models.OrderState;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.api.models.Product;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.NotificationDismissEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.PremiumSwitchingView;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import java.util.ArrayList;

public class PremiumSwitchingPresenter extends LayerViewPresenter<PremiumSwitchingView> {

    /**
     * Created lazily by getInstance, so products and switchToPremium carry over between uses of
     * this one instance.
     */
    private static PremiumSwitchingPresenter instance;
    private static final String TAG = PremiumSwitchingPresenter.class.getSimpleName();

    /**
     * Filled asynchronously by the fetch in onCreate; goPremium reads element 0, so the fetch must
     * have succeeded before a purchase starts.
     */
    ArrayList<Product> products;
    /**
     * Bundle.getBoolean gives false when the key is absent, which selects manage mode.
     */
    boolean switchToPremium;

    public static PremiumSwitchingPresenter getInstance() {
        if (instance == null) {
            instance = new PremiumSwitchingPresenter();
        }
        return instance;
    }

    @Override
    public void onSetView() {
        super.onSetView();
        // Resets the layer stack count each time a view is attached.
        stackLevel = 0;
        Subscription sub = CurrentUserUpdater.getCurrentUser().getSubscription();
        switchToPremium = intentBundle.getBoolean("switch_to_premium");

        if (switchToPremium) {
            // A null subscription counts as not active.
            view.setSwitchingPremium(sub != null &&sub.getStatus().isActiveSub());
        } else {
            view.setManagePremium();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.getInstance().subscribe(this);
        if (switchToPremium) {
            // The response can arrive after the view is unset, so products is stored regardless
            // and the view is touched only if still present.
            KarmaApplication.getApiClient().getStoreSubscriptionProductsObservable(TAG).subscribe((products) -> {
                        this.products = products;
                        Log.e(TAG, "PRODUCT "+products);
                        if (view != null) {
                            view.showPurchaseContainer();
                            Log.e(TAG, "VIEW " + products);
                        }
                    }
                    , error -> {
                        // On failure products keeps its previous value, which is null on the first
                        // run.
                        Notifier.getInstance().post(new NotificationEvent(getString(R.string.store_products_fail), NotificationEvent.NEGATIVE));

                        Log.e(TAG, "Error "+ error.getMessage());
                    });
        }
        // bounce the view pager after half a second
        new Handler().postDelayed(() -> {
            // new Handler() posts to the calling thread's Looper; 500 ms later the view may
            // already be gone, hence the null check.
            if (view != null)
                view.bounceViewPager();
        }, 500);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before super.onDestroy, mirroring the subscribe after super.onCreate.
        Notifier.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    @Subscribe
    public void errorDismissed(NotificationDismissEvent event) {
        //do nothing
    }

    @Override
    @Subscribe
    public void viewChange(ViewEvent viewEvent) {
        // Every ViewEvent delivered here raises the stack level by one through LayerViewPresenter.
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }

    /**
     * Opens the accounting view with switch_to_premium set to true in its bundle.
     */
    public void managePremium() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("switch_to_premium", true);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.ACCOUNTING, bundle));
    }

    public void receiptView() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("switch_to_premium", true);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.RECEIPT_MODAL, bundle));
    }


    public void goPremium() {
        // The loading state ends through returnReady only on the error path; on success checkOrder
        // takes over.
        view.submitLoading();
         // The order pairs the first product's code with the first payment option's type, so both
         // lists must be non-empty.
         KarmaApplication.getApiClient().getCreateOrderObservable(new Order(products.get(0).getCode(), CurrentUserUpdater.getCurrentUser().getPaymentOptions().get(0).getType()), TAG)
                .subscribe(order -> {
                            checkOrder(order);
                },
                 error -> {
                            Notifier.getInstance().post(new NotificationEvent(getString(R.string.store_fail_message), NotificationEvent.NEGATIVE));
                     view.returnReady();
                     Log.i(TAG, "Error notified");
                        }

            );
    }

    /**
     * Re-checks the same order on a timer until the server reports a final state.
     */
    private void checkOrder(Order order){
        KarmaApplication.getApiClient().getCheckOrderObservable(order, TAG)
                .subscribe(orderState -> {
                    switch (orderState.getCode()) {
                        case "payment_failed":
                            NotificationEvent notificationEvent = new NotificationEvent(getString(R.string.store_payment_fail_message), NotificationEvent.NEGATIVE);
                            notificationEvent.setDarken(true);
                            // Inside this lambda, view is the clicked View, not the presenter's
                            // field; the "Update" action leads to the edit-payment screen.
                            notificationEvent.setActionable(true, "Update", view -> {
                                updatePayment();
                            });
                            Notifier.getInstance().post(notificationEvent);

                            break;
                        case "failed":
                            Notifier.getInstance().post(new NotificationEvent(getString(R.string.store_fail_message), NotificationEvent.NEGATIVE));
                            break;

                        case "paid":
                            // The view may have been unset while the order was processing.
                            if (view != null)
                                view.setPremiumCompletion();
                            break;

                        // Unknown codes are treated like "processing"; for example, three
                        // "processing" replies cause three more checks about one second apart,
                        // with no upper limit.
                        case "processing":
                        default:
                            // poll the order again after a second
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOrder(order);
                                }
                            }, 1000);

                            break;
                    }
                }
                , error -> {
                    // A failed check request posts an error and stops polling for this order.
                    Notifier.getInstance().post(new NotificationEvent(getString(R.string.store_fail_message), NotificationEvent.NEGATIVE));
                });

    }

    /**
     * The bundle is null because the edit-payment view needs no arguments here.
     */
    public void updatePayment() {
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_PAYMENT, null));
    }
}
