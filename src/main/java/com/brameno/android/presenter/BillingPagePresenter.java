/*
 * Runs the billing screen: on creation it loads the user, referral and billing address in one
 * combined request and pushes plan, premium, payment-method and address details into the view.
 * Afterwards it listens on the subscription event bus for changes and turns button presses into
 * API calls or navigation events. The fields filled by that load (sub, storeSub, ref, option,
 * subscriptionID, sendBundle) are shared with the click handlers, so those handlers see nothing
 * until the load succeeds. onDestroy must pair with onCreate to drop the bus registration.
 */
package com.brameno.android.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.models.BillingAddress;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.api.models.Referral;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.api.models.User;
import com.brameno.android.enums.PaymentType;
import com.brameno.android.ui.DateUtil;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.StoreSubscription;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.view.BillingPageView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.SubscriptionNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

import rx.Observable;

public class BillingPagePresenter extends BasePresenter<BillingPageView> {
    private final static String TAG = BillingPagePresenter.class.getSimpleName();

    /**
     * Main plan subscription, taken from the load or a bus event; updateUIWithStoreSub reads it to
     * pick the premium price.
     */
    private Subscription sub;
    /**
     * Premium store subscription whose id cancelPremium and stayPremium send, so it must be set by
     * the load or a StoreSubscription event first.
     */
    private Subscription storeSub;
    /**
     * Referral whose credit lowers the displayed next charge; null until the load succeeds.
     */
    private Referral ref;
    /**
     * Released and cleared in onDestroy when it is set.
     */
    private CurrentUserNotifier userNotifier;
    private PaymentOption option;
    /**
     * Id of the last plan subscription that passed the guard in updateUIWithSub;
     * resumeSubscription and cancelSubscription send it.
     */
    private String subscriptionID;
    /**
     * Carries the billing address to the edit-billing screen; billingEditClicked does nothing
     * while this is null.
     */
    private Bundle sendBundle;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the two @Subscribe methods below for Subscription and StoreSubscription
        // events; onDestroy removes the registration.
        SubscriptionNotifier.getInstance().subscribe(this);

        // The notice is posted only while a view is attached; the error still reaches the zip,
        // whose own error handler also runs.
        Observable<User> userObservable = KarmaApplication.getApiClient().getUserObservable(TAG)
                .doOnError(err -> {
                    if (view != null) {
                        Notifier.getInstance().post(new NotificationEvent(getString(R.string.store_option_fail), NotificationEvent.NEGATIVE));
                    }
                });


        Observable<Referral> referralObservable = KarmaApplication.getApiClient().getReferralObservable(TAG);
        // On failure the view gets a null address and an empty bundle is prepared, so edit-billing
        // can still open; the error still ends the zip.
        Observable<BillingAddress> billingAddressObservable = KarmaApplication.getApiClient().getBillingAddressObservable(TAG).doOnError(err -> {
            Notifier.getInstance().post("Error loading billing address");

            view.setUserBillingInfo(null);
            sendBundle = new Bundle();
        });

        // Emits one tuple only after all three sources have emitted; an error from any of them
        // fails the whole zip and skips the success handler.
        Observable<BillingPageTuple> zipped = Observable.zip(userObservable, referralObservable, billingAddressObservable, (user, referral, billingAddress) -> new BillingPageTuple(user, referral, billingAddress));

        // ref is assigned before updateUIWithSub so the referral credit is applied, and sub before
        // updateUIWithStoreSub so the premium price sees the current plan.
        zipped.subscribe(billingPageTuple -> {
                    sub = billingPageTuple.user.getSubscription();
                    storeSub = billingPageTuple.user.getStoreSubscription();
                    ref = billingPageTuple.referral;
                    updateUIWithSub(sub);
                    updateUIWithStoreSub(billingPageTuple.user.getStoreSubscription());
                    // Only the first payment option is shown; with no options the payment section
                    // is left as it was.
                    if (billingPageTuple.user.getPaymentOptions() != null && billingPageTuple.user.getPaymentOptions().size() > 0) {
                        option = billingPageTuple.user.getPaymentOptions().get(0);
                        setPaymentOptionInfo(option);
                    }
                    view.setUserBillingInfo(billingPageTuple.billingAddress);
                    sendBundle = new Bundle();
                    sendBundle.putParcelable("billing_address", billingPageTuple.billingAddress);


                }, err -> {
                    // After an error the completion callback does not run, so the view is never
                    // switched to CONTENT on a failed load.
                    Notifier.getInstance().post(new NotificationEvent("Trouble loading billing screen", NotificationEvent.NEGATIVE));
                    Log.e(TAG, "Billing screen failed", err);
                }
                , () -> {
                    view.setViewState(BillingPageView.CONTENT);
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionNotifier.getInstance().unsubscribe(this);

        if (userNotifier != null) {
            userNotifier.unsubscribe(this);
            userNotifier = null;
        }
    }

    public void updateUIWithSub(Subscription sub) {
        // No view, an incomplete subscription or the plan code "neverstop_50" falls back to
        // showing the current user's balance, only if a view exists, and leaves subscriptionID
        // unchanged.
        if (view == null || sub == null || sub.getStatus() == null || sub.getPlan() == null || sub.getPlan().getCode() == null || sub.getPlan().getCode().equals("neverstop_50")) {
            if (view != null) {
                view.setRefuel(CurrentUserUpdater.getCurrentUser().getBalance());
            }
            return;
        }

        subscriptionID = sub.getId();

        switch (sub.getStatus()) {
            case ACTIVE:
                // daysBetween(next, now) is negative when the billing day is in the future, so
                // negating it gives days remaining; for a billing day 400 days away it returns
                // -400, numDays is 400, and the year-inclusive format is chosen.
                int numDays = -Days.daysBetween(new DateTime(sub.getNextBillingDay()), new DateTime()).getDays();
                // The cast truncates, so a monthly price of 29.99 is shown as "$29".
                int price = (int) sub.getPlan().getMonthlyPrice();

                // Billing dates more than a year away are shown with the year
                if (numDays > 364) {
                    view.setSubscription(sub.getPlan().getName(), "$" + price + " on " + DateUtil.dateFormat_MMM_d_yy().format(sub.getNextBillingDay()), false, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                } else {
                    view.setSubscription(sub.getPlan().getName(), "$" + price + " on " + DateUtil.dateFormat2().format(sub.getNextBillingDay()), false, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                }

                // With a referral the subscription line is set again, replacing the plain price
                // with price minus credit, floored at zero: price 30 with credit 10 shows $20.00,
                // credit 40 shows $0.00.
                if (ref != null) {
                    float kredit = 0L;
                    if (ref.getKredit() >= sub.getPlan().getMonthlyPrice()) {
                        kredit = 0L;
                    } else {
                        kredit = (sub.getPlan().getMonthlyPrice() - ref.getKredit());
                    }
                    if (numDays > 364) {
                        view.setSubscription(sub.getPlan().getName(), NumberFormat.getCurrencyInstance(Locale.US).format(kredit) + " on " + DateUtil.dateFormat_MMM_d_yy().format(sub.getNextBillingDay()), false, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                    } else {
                        view.setSubscription(sub.getPlan().getName(), NumberFormat.getCurrencyInstance(Locale.US).format(kredit) + " on " + DateUtil.dateFormat2().format(sub.getNextBillingDay()), false, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                    }
                }


                view.setActive();
                break;
            case SUSPENDED:
                price = (int) sub.getPlan().getMonthlyPrice();
                // The true argument marks the plan as suspended for the view; the plain price
                // always uses the year-inclusive date here.
                view.setSubscription(sub.getPlan().getName(), "$" + price + " on " + DateUtil.dateFormat_MMM_d_yy().format(sub.getNextBillingDay()), true, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());


                // The referral line is computed from a base of 50 rather than the plan price and
                // uses the shorter date format: credit 20 shows $30.00, credit 60 shows $0.00.
                if (ref != null) {
                    float kredit = 0L;
                    if (ref.getKredit() >= 50) {
                        kredit = 0L;
                    } else {
                        kredit = (50 - ref.getKredit());
                    }
                    view.setSubscription(sub.getPlan().getName(), NumberFormat.getCurrencyInstance(Locale.US).format(kredit) + " on " + DateUtil.dateFormat2().format(sub.getNextBillingDay()), true, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                }


                view.setSuspended();
                break;
            case CANCELLED:
                view.setSubscription(sub.getPlan().getName(), "Cancelled", false, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                // Cancelled plans show the date the plan ends, not a next billing date.
                view.setPulseCancelled(DateUtil.dateFormat_MMMM_d().format(sub.getEndsAt()));
                break;
            case PENDING:
                view.setSubscription(sub.getPlan().getName(), "Pending", false, sub.getDataCap(), sub.getBillingCycleUsage(), sub.getPlan().getDataCap(), sub.getPlan().getCode());
                view.setPending();
                break;
            default:
                // Any status outside the four handled cases falls back to the balance display.
                view.setRefuel(CurrentUserUpdater.getCurrentUser().getBalance());
        }
    }

    public void updateUIWithStoreSub(Subscription sub) {
        // No view or no usable premium subscription shows premium as inactive, only if a view
        // exists.
        if (view == null || sub == null || sub.getStatus() == null) {
            if (view != null) view.setPremiumInactive();
            return;
        }

        switch (sub.getStatus()) {
            case ACTIVE:
                // The price shown comes from the stored main plan, not the parameter: "$5" unless
                // a main subscription exists whose status reports an active sub, in which case
                // "$0".
                if (this.sub == null || !this.sub.getStatus().isActiveSub()) {
                    view.setPremiumActive(DateUtil.dateFormat_MMMM_d().format(sub.getNextBillingDay()), "$5");
                } else {
                    view.setPremiumActive(DateUtil.dateFormat_MMMM_d().format(sub.getNextBillingDay()), "$0");
                }

                break;
            case SUSPENDED:
                view.setPremiumSuspended();
                break;
            case CANCELLED:
                view.setPremiumCancelled(DateUtil.dateFormat_MMMM_d().format(sub.getEndsAt()));
                break;
            case PENDING:
                view.setPremiumPending();
                break;
            default:
                view.setPremiumInactive();
        }
    }

    /**
     * Otto dispatches by parameter type: plain Subscription events arrive here, StoreSubscription
     * wrapper events at the overload below.
     */
    @Subscribe
    public void subscriptionUpdated(Subscription sub) {
        this.sub = sub;
        updateUIWithSub(this.sub);
    }

    @Subscribe
    public void subscriptionUpdated(StoreSubscription sub) {
        storeSub = sub.getSub();
        updateUIWithStoreSub(storeSub);
    }

    /**
     * A credit card shows its details, any other non-null type uses the PayPal display, and a
     * missing option or type clears the payment section.
     */
    public void setPaymentOptionInfo(PaymentOption option) {
        if (view != null) {
            if (option != null && option.getType() != null) {
                if (option.getType() == PaymentType.credit_card) {
                    view.setPaymentInfoCC(option);
                } else {
                    view.setPaymentInfoPP();
                }
            } else {
                view.setPaymentInfoNull();
            }
        }
    }

    /**
     * Holds the three zipped results so one subscriber can consume them together.
     */
    class BillingPageTuple {
        public User user;
        public Referral referral;
        public BillingAddress billingAddress;

        public BillingPageTuple(User user, Referral referral, BillingAddress billingAddress) {
            this.user = user;
            this.referral = referral;
            this.billingAddress = billingAddress;
        }
    }

    /**
     * On success the new subscription is broadcast on the bus, which also reaches this presenter's
     * subscriptionUpdated and redraws the plan, and it is stored on the current user.
     */
    public void resumeSubscription() {
        KarmaApplication.getApiClient().getCancelUnsubscribeSubscriptionObservable(subscriptionID, TAG).subscribe(sub -> {
            Notifier.getInstance().post(new NotificationEvent(getResources().getString(R.string.billing_notification_success_resume_neverstop), NotificationEvent.POSITIVE));
            SubscriptionNotifier.getInstance().post(sub);
            CurrentUserUpdater.setSubscription(sub);

        }, err -> {
            Notifier.getInstance().post(new NotificationEvent("Error resuming your subscription.", NotificationEvent.NEGATIVE));
        });
    }

    /**
     * Does not cancel directly; it opens the switching screen flagged as coming from billing, not
     * switching to pulse, with the subscription id.
     */
    public void cancelSubscription() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("switch_to_pulse", false);
        mBundle.putBoolean("from_billing", true);
        mBundle.putString("subscription_id", subscriptionID);


        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SWITCHING, mBundle));
    }

    /**
     * Opens the store on the pulse product type.
     */
    public void tryNeverstop() {
        Bundle mBundle = new Bundle();
        mBundle.putString("store_type", StoreFragmentMVP.StoreType.PULSE.stringValue);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.STORE, mBundle));
    }

    /**
     * Opens the premium switching screen with the switch flag set.
     */
    public void tryPremium() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("switch_to_premium", true);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.PREMIUM_SWITCHING, mBundle));
    }

    public void refillEditClicked() {

    }

    /**
     * Updates the view and the current user directly instead of broadcasting; stayPremium below
     * follows the same path and posts the same error text.
     */
    public void cancelPremium() {
        KarmaApplication.getApiClient().getUnsubscribeStoreSubscriptionObservable(storeSub.getId(), TAG).subscribe(sub -> {
            updateUIWithStoreSub(sub);
            CurrentUserUpdater.setStoreSubscription(sub);
        }, err -> {
            Notifier.getInstance().post(new NotificationEvent("Could not cancel premium features subscriptions.", NotificationEvent.NEGATIVE));
        });
    }

    public void stayPremium() {
        KarmaApplication.getApiClient().getCancelUnsubscribeStoreSubscriptionObservable(storeSub.getId(), TAG).subscribe(sub -> {
            updateUIWithStoreSub(sub);
            CurrentUserUpdater.setStoreSubscription(sub);
        }, err -> {
            Notifier.getInstance().post(new NotificationEvent("Could not cancel premium features subscriptions.", NotificationEvent.NEGATIVE));
        });
    }

    /**
     * PayPal users get a darkened, actionable notice whose button opens payment editing; everyone
     * else opens payment editing at once.
     */
    public void paymentEditClicked() {
        if (option != null && option.getType().equals(PaymentType.paypal)) {
            NotificationEvent event = new NotificationEvent("Do you want to switch to credit card payments from Paypal?", NotificationEvent.NEUTRAL);
            event.setActionable(true, "Enter CC", new View.OnClickListener() {
                public void onClick(View v) {
                    ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_PAYMENT, null));
                }
            });
            event.setDarken(true);
            Notifier.getInstance().post(event);
        } else {
            ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_PAYMENT, null));
        }
    }

    /**
     * Before the load finishes or fails, sendBundle is null and the click is ignored.
     */
    public void billingEditClicked() {
        if (sendBundle != null) {
            ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_BILLING, sendBundle));
        }
    }
}
