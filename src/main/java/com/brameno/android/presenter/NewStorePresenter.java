/*
 * Runs the store screen: it picks which products to offer from the user's subscription and turns a
 * chosen product into a downgrade or a paid order. onSetView puts the view in LOADING and
 * subscribes to the subscription, user and error buses. A User event is re-posted as a
 * SubscriptionEvent tagged with this presenter's stack level, and subscriptionUpdated picks the
 * mode: all-pulse, refuel or by subscription status. In the product modes, loading runs products,
 * then payment option, then referral kredits. A purchase creates an order and polls its state
 * every second until it settles, then fetches the new balance for the completion screen.
 */
package com.brameno.android.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.models.Order;
import com.brameno.android.api.models.OrderState;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.api.models.Product;
import com.brameno.android.api.models.Referral;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.api.models.User;
import com.brameno.android.enums.ProductType;
import com.brameno.android.enums.SubscriptionStatus;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceUserEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.SubscriptionEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.view.NewStoreView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.SubscriptionNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Async API callbacks read and write the fields below, so most of them check view and
 * errorNotifier for null in case the view was unset before the response came back.
 */
public class NewStorePresenter extends LayerViewPresenter<NewStoreView> {

    private static final String TAG = NewStorePresenter.class.getSimpleName();

    /**
     * Set to null once unsubscribed; userUpdated drops it after the first subscription it
     * forwards.
     */
    protected CurrentUserNotifier userNotifier;
    protected SubscriptionNotifier subNotifier;
    protected Notifier errorNotifier;
    /**
     * Holds the last list loaded by either product request and is null before that;
     * productSelected indexes into it, so a position must come from the list the view currently
     * shows.
     */
    ArrayList<Product> products;
    /**
     * Set only by subscriptionUpdated; cancelDowngrade, staySubscription, cancelSubscription and
     * the downgrade branch of purchaseSelected read it, so they need one subscription event to
     * have arrived first.
     */
    Subscription subscription;
    /**
     * Null after productDeselected; purchaseSelected dereferences it, so a product must be
     * selected before purchasing.
     */
    Product selectedProduct;
    /**
     * Checked before refuelStore in subscriptionUpdated, so a store with both flags set behaves as
     * all-pulse.
     */
    boolean allPulse;
    boolean refuelStore;
    /**
     * Filled by getKredits; while it is null a selected product is shown with a kredit of 0.
     */
    private Referral ref;
    /**
     * First payment option of the last fetched user; it is only overwritten when that list is
     * non-empty, so an older option survives a fetch with none. Orders are built from its type.
     */
    private PaymentOption option;

    /**
     * Read only when a subscription event arrives, so it must be set before that to take effect.
     */
    public void setAllPulse( boolean allPulse ) {

        this.allPulse = allPulse;
    }

    public void setRefuelStore( boolean refuelStore ) {

        this.refuelStore = refuelStore;
    }

    @Override
    public void onSetView() {

        // The view stays in LOADING until loading finishes with setViewState(CONTENT) in
        // getKredits or getPaymentOption.
        super.onSetView();

        // The view stays in LOADING until loading finishes with setViewState(CONTENT) in getKredits or
        // getPaymentOption.
        view.setViewState( NewStoreView.LOADING );
        // The subscription bus is subscribed before the user bus, so the SubscriptionEvent that
        // userUpdated posts can already reach subscriptionUpdated.
        subNotifier = SubscriptionNotifier.getInstance();
        subNotifier.subscribe( this );

        userNotifier = CurrentUserNotifier.getInstance();
        userNotifier.subscribe( this );

        errorNotifier = Notifier.getInstance();
        errorNotifier.subscribe( this );
    }

    @Override
    public void onUnsetView() {

        unsubErrorNotifier();
        // userUpdated may already have dropped the user notifier, hence the null check.
        if (  userNotifier != null ) {
            userNotifier.unsubscribe( this );
            userNotifier = null;
        }

        subNotifier.unsubscribe( this );

        super.onUnsetView();
    }

    private void unsubErrorNotifier() {

        if (  errorNotifier != null ) {
            errorNotifier.unsubscribe( this );
            errorNotifier = null;
        }
    }

    @Subscribe
    public void userUpdated( User user  ) {

        // A user without a subscription triggers a ForceUserEvent while the presenter stays
        // subscribed, so the next User event tries again.
        Subscription sub = user.getSubscription();
        if (  sub == null ) {
            userNotifier.post( new ForceUserEvent() );
        } else {
            // Re-subscribes only if no subscription notifier is currently held.
            if (  subNotifier == null ) {
                subNotifier = SubscriptionNotifier.getInstance();
                subNotifier.subscribe( this );
            }
            // The subscription is forwarded to this presenter's own stack level, which drives
            // subscriptionUpdated.
            subNotifier.post( new SubscriptionEvent( sub, getStackLevel() ) );
            // After one subscription has been forwarded, later user updates no longer re-drive the
            // store while this view is set.
            userNotifier.unsubscribe( this );
            userNotifier = null;
        }
    }

    @Subscribe
    public void subscriptionUpdated( SubscriptionEvent subEvent ) {

        // Events tagged for another stack level are ignored; a presenter at level 2 drops an event
        // tagged 1.
        if (  subEvent.tag != getStackLevel() ) {
            return;
        }

        Subscription sub = subEvent.sub;
        this.subscription = sub;

        // Order of checks: the all-pulse flag, then the refuel flag, then the subscription status,
        // then a planned downgrade, then the active default.
        if ( allPulse ) {
            if (  view != null ) {
                view.hideBottomPromo();
                view.hideStoreBalance();
            }

            getSubscriptionProducts();
        } else if ( refuelStore ) {

            // Refuel mode shows the user's plain balance rather than data left in a billing cycle.
            view.hideBottomPromo();
            getRefuelProducts();
            view.setCurrentBalance( CurrentUserUpdater.getCurrentUser().getBalance() );
        } else if ( sub.getStatus() == SubscriptionStatus.INACTIVE ) {
            getRefuelProducts();
            view.setCurrentBalance(CurrentUserUpdater.getCurrentUser().getBalance());
        } else if ( sub.getStatus() == SubscriptionStatus.CANCELLED ) {
            // Data left is cap minus usage, e.g. cap 1000 and usage 250 give 750. This branch and
            // the pending one load no products and make no call that sets CONTENT.
            view.setCurrentBalance( sub.getDataCap() - sub.getBillingCycleUsage() );
            view.setCancelled();
            view.hideBottomPromo();
            view.initCancelled( sub );
        } else if ( sub.getStatus() == SubscriptionStatus.PENDING ) {
            view.setCurrentBalance( sub.getDataCap() - sub.getBillingCycleUsage() );
            view.setCancelled();
            view.hideBottomPromo();
            view.initPending( sub );
        } else if ( sub.getPlannedChange() != null && sub.getPlannedChange().getChangeType().equals( "downgrade" )) {
            view.setCurrentBalance( sub.getDataCap() - sub.getBillingCycleUsage() );
            view.setCancelled();
            view.hideBottomPromo();
            view.initDowngrade( sub );
            getPaymentOption();
        } else {
            // Active subscription with no pending change: subscription products plus a balance
            // built from cap and usage.
            getSubscriptionProducts();
            view.setSubscriptionBalance(sub.getDataCap(), sub.getBillingCycleUsage());
        }
    }

    /**
     * The lambda parameter shadows the field, so the field is refreshed only through the re-posted
     * SubscriptionEvent, which runs subscriptionUpdated again for this stack level.
     */
    public void cancelDowngrade() {

        KarmaApplication.getApiClient().getCancelDowngradeSubscriptionObservable( subscription.getId(), TAG )
                .subscribe( subscription -> {
                            Notifier.getInstance().post( new NotificationEvent( "Resuming your subscription!", NotificationEvent.POSITIVE ) );
                            SubscriptionNotifier.getInstance().post( new SubscriptionEvent( subscription, getStackLevel() ) );
                            CurrentUserUpdater.setSubscription( subscription );
                            if (view != null)
                                view.hideCancelled();
                        },
                        error -> {
                            // Only errors caused by a VolleyError are reported, with the HTTP
                            // status appended when a response exists, e.g. "Error Resuming 500";
                            // any other error is silent.
                            if ( error.getCause() instanceof VolleyError ) {
                                Notifier.getInstance().post(
                                        new NotificationEvent( "Error Resuming " + ( ( (VolleyError) error.getCause() ).networkResponse == null ? "" : ( (VolleyError) error.getCause() ).networkResponse.statusCode ), NotificationEvent.NEGATIVE ) );
                            }
                        } );
    }

    /**
     * Same flow as cancelDowngrade, but the cancelled panel is not hidden here; the re-posted
     * event re-renders the store.
     */
    public void staySubscription() {

        KarmaApplication.getApiClient().getCancelUnsubscribeSubscriptionObservable( subscription.getId(), TAG )
                .subscribe( subscription -> {
                            Notifier.getInstance().post( new NotificationEvent( "Resuming your subscription!", NotificationEvent.POSITIVE ) );
                            SubscriptionNotifier.getInstance().post( new SubscriptionEvent( subscription, getStackLevel() ) );
                            CurrentUserUpdater.setSubscription( subscription );
                        },
                        error -> {
                            if ( error.getCause() instanceof VolleyError ) {
                                Notifier.getInstance().post(
                                        new NotificationEvent( "Error Resuming " + ( ( (VolleyError) error.getCause() ).networkResponse == null ? "" : ( (VolleyError) error.getCause() ).networkResponse.statusCode ), NotificationEvent.NEGATIVE ) );
                            }
                        } );
    }

    /**
     * Same event as changePaymentMethod; it is also the action behind the payment-failed
     * notification in checkOrder.
     */
    public void updatePayment() {

        ViewChangeNotifier.getInstance().post( new ViewEvent( ViewEvent.EDIT_PAYMENT, null ) );
    }

    public void cancelSubscription() {

        // Whatever handles SWITCHING reads these two keys, with switch_to_neverstop set to false.
        Bundle bundle = new Bundle();
        bundle.putBoolean( "switch_to_neverstop", false );
        bundle.putString( "subscription_id", subscription.getId() );
        ViewChangeNotifier.getInstance().post( new ViewEvent( ViewEvent.SWITCHING, bundle ) );
    }

    public void startSubscription() {

        Bundle bundle = new Bundle();
        // Reopens the store in pulse mode through a STORE view change carrying the store_type key.
        bundle.putString( "store_type", StoreFragmentMVP.StoreType.PULSE.stringValue );
        ViewChangeNotifier.getInstance().post( new ViewEvent( ViewEvent.STORE, bundle ) );
    }

    public void startRefuelStore() {

        Bundle bundle = new Bundle();
        bundle.putString( "store_type", StoreFragmentMVP.StoreType.REFUEL.stringValue );
        ViewChangeNotifier.getInstance().post( new ViewEvent( ViewEvent.STORE, bundle ) );
    }

    /**
     * Last step of the loading chain: success and failure both set CONTENT, so loading always ends
     * here; on failure ref stays as it was.
     */
    private void getKredits() {
        KarmaApplication.getApiClient().getReferralObservable(TAG)
                .subscribe(referral -> {
                            ref = referral;

                            if (view != null)
                                view.setViewState(NewStoreView.CONTENT);
                        },
                        error -> {
                            if ( errorNotifier != null )
                                errorNotifier.post(new NotificationEvent(getString(R.string.store_option_fail), NotificationEvent.NEGATIVE));

                            if (view != null)
                                view.setViewState(NewStoreView.CONTENT);
                        });
    }

    /**
     * Fetches the user to find a payment option; with a typed option the chain goes on to
     * getKredits, otherwise loading ends here.
     */
    private void getPaymentOption() {
        KarmaApplication.getApiClient().getUserObservable( TAG )
            .subscribe( user -> {
                if (  user.getPaymentOptions() != null && user.getPaymentOptions().size() > 0 ) {
                    option = user.getPaymentOptions().get( 0 );
                }

                if (  view != null ) {
                    // Kredits are loaded only when a typed payment option exists. Both paths end
                    // by setting view state CONTENT.
                    if ( option != null && option.getType() != null ) {
                        view.setPaymentInfo( option );
                        getKredits();
                    } else {
                        view.setPaymentInfoNull();
                        view.setViewState( NewStoreView.CONTENT );
                    }
                }
            }, error -> {
                // On failure the content view is hidden and the error animation shown; nothing
                // sets CONTENT on this path.
                if ( view != null ) {
                    View content = view.findViewById( R.id.content );
                    if ( content != null ) {
                        content.setVisibility( View.GONE );
                    }
                    errorNotifier.post( new NotificationEvent( getString( R.string.store_option_fail ), NotificationEvent.NEGATIVE ) );
                    view.showErrorAnimation();
                }
            } );
    }

    /**
     * On success the list is stored and shown with the user's refuel-grandfather flag, and the
     * payment option is loaded only while a view is set.
     */
    private void getRefuelProducts() {

        KarmaApplication.getApiClient().getRefuelProductsObservable( TAG )
            .subscribe( products  -> {
                     this.products = products;
                     if (  view != null ) {
                         view.setRefuel();
                         view.setProducts( products, false, CurrentUserUpdater.getCurrentUser().isRefuelGrandfather() );
                         getPaymentOption();
                     }
                },
                error -> {
                    if ( errorNotifier != null )
                        errorNotifier.post( new NotificationEvent( getString( R.string.store_products_fail ), NotificationEvent.NEGATIVE ) );

                    if (  view != null ) {
                        view.showErrorAnimation();
                    }
                } );
    }

    public void changePaymentMethod() {
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.EDIT_PAYMENT, null));
    }

    /**
     * Loads plans for the pulse store and may add the user's current plan to the list before
     * sorting and showing it.
     */
    private void getSubscriptionProducts() {

        KarmaApplication.getApiClient().getSubscriptionProductsObservable(TAG)
                .subscribe(products -> {
                            boolean overage = false;

                            if (CurrentUserUpdater.getCurrentUser().getSubscription() != null) {
                                // Overage means no data left: cap 500 and usage 500 give 0, which
                                // is <= 0, so overage is true.
                                overage = ((CurrentUserUpdater.getCurrentUser().getSubscription().getDataCap() -
                                        CurrentUserUpdater.getCurrentUser().getSubscription().getBillingCycleUsage()) <= 0) ? true : false;

                                // The current plan is only listed when data is left, or in the all-pulse store
                                if( overage && !allPulse ) {}
                                else if (CurrentUserUpdater.getCurrentUser().getSubscription().getPlan() != null) {
                                    // The current plan is listed as an extra Product unless the
                                    // user is in overage outside the all-pulse store.
                                    products.add( new Product( CurrentUserUpdater.getCurrentUser().getSubscription().getPlan() ) );
                                }
                            }

                            // Sorting uses Product's natural order, so the added current plan
                            // lands among the offered plans.
                            Collections.sort( products );
                            Log.i(TAG, Arrays.toString(products.toArray()));

                            this.products = products;
                            if( view != null ) {
                                view.setSubscription();

                                // The overage flag reaches the view only when the user has a plan;
                                // with data left the all-pulse offer is hidden.
                                if ( CurrentUserUpdater.getCurrentUser().getSubscription().getPlan() != null ) {
                                    if( !overage )
                                        view.hideAllPulse();
                                    view.setProducts(products, overage, false);
                                }
                                else
                                    view.setProducts(products, false, false);

                                // Continues the loading chain, which ends with CONTENT or the
                                // error animation.
                                getPaymentOption();
                            }
                        },
                        error -> {
                            if (errorNotifier != null)
                                errorNotifier.post(new NotificationEvent(getString(R.string.store_products_fail), NotificationEvent.NEGATIVE));

                            if( view != null ) {
                                view.showErrorAnimation();
                            }
                        });
    }

    /**
     * Returns false and keeps the old selection when the tapped product is the CURRENT entry;
     * otherwise it selects it and returns true.
     */
    public boolean productSelected( int pos ) {

        if  (  ( products.get( pos ).getType() != null && products.get( pos ).getType() == ProductType.CURRENT ) ) {
            return false;
        }

        selectedProduct = products.get( pos );
        Log.i( TAG, "Selected: " + selectedProduct );

        // The referral kredit is passed when kredits have loaded, otherwise 0.00.
        if (  view != null && ref != null ) {
            view.setSelectedProduct( selectedProduct, ref.getKredit() );
        } else if (  view != null ) {
            view.setSelectedProduct( selectedProduct, 0.00f );
        }
        return true;
    }

    public void productDeselected() {
        selectedProduct = null;
        if (  view != null ) {
            view.deselectProduct();
        }
    }

    /**
     * Needs a selected product; the non-downgrade path also needs a payment option.
     */
    public void purchaseSelected() {
        if (  view != null )
            view.enterPurchase();

        // Downgrades go through their own endpoint by product code; no order is created or polled.
        if ( selectedProduct.getType() != null && selectedProduct.getType() == ProductType.DOWNGRADE ) {
                KarmaApplication.getApiClient().getDowngradeSubscriptionObservable( selectedProduct.getCode(), TAG )
                        .subscribe( next -> {
                                        if ( view != null ) {
                                            // The completion screen uses the held subscription's
                                            // values as they were before the downgrade, then a
                                            // forced user refresh picks up the new state.
                                            view.showDowngradeCompletion( selectedProduct.getPlan().getName(),
                                                    subscription.getDataCap() - subscription.getBillingCycleUsage(),
                                                    subscription.getNextBillingDay() );
                                        }
                                        CurrentUserNotifier.getInstance().post( new ForceUserEvent() );
                                        CurrentUserUpdater.setSubscription( subscription );
                                },
                                error -> {
                                    if ( errorNotifier != null )
                                        errorNotifier.post( new NotificationEvent( "We had some trouble downgrading your subscription.", NotificationEvent.NEGATIVE ) );
                                } );
        } else {
            // Every other product becomes an order of its code and the payment option's type;
            // checkOrder then polls it.
            Order order = new Order( selectedProduct.getCode(), option.getType() );

            KarmaApplication.getApiClient().getCreateOrderObservable( order, TAG )
                    .subscribe( this::checkOrder,
                            error -> {
                                // Without an error notifier the failure is dropped silently.
                                if ( errorNotifier == null )
                                    return;
                                // HTTP 418 is reported as no seats left for the tier; any other
                                // failure gets the generic store message.
                                if ( error.getCause() instanceof VolleyError && ( (VolleyError) error.getCause() ).networkResponse != null
                                        && ( (VolleyError) error.getCause() ).networkResponse.statusCode == 418 ) {
                                    errorNotifier.post( new NotificationEvent( "There aren’t any seats left for this Pulse tier. We’ll let you know when we add more.",
                                            NotificationEvent.NEGATIVE ) );
                                } else {
                                    errorNotifier.post( new NotificationEvent( getString( R.string.store_fail_message ),
                                            NotificationEvent.NEGATIVE ) );
                                }
                                Log.i( TAG, "Error notified" );
                            } );
        }
    }

    /**
     * Polls the order state; only "paid", "payment_failed" and "failed" stop the polling.
     */
    private void checkOrder( Order order ) {

        KarmaApplication.getApiClient().getCheckOrderObservable( order, TAG )
                .subscribe( orderState -> {
                            switch ( orderState.getCode() ) {
                                case "paid":
                                    // A paid order goes on to fetch the new balance for the
                                    // completion screen.
                                    getNewBalance();
                                    break;

                                case "payment_failed":
                                    NotificationEvent notificationEvent = new NotificationEvent( getString( R.string.store_payment_fail_message ),
                                            NotificationEvent.NEGATIVE );
                                    notificationEvent.setDarken( true );
                                    // The payment-failure notice darkens the screen and offers an
                                    // Update action that opens payment editing.
                                    notificationEvent.setActionable( true, "Update", v -> updatePayment() );
                                    if ( errorNotifier != null )
                                        errorNotifier.post( notificationEvent );
                                    if ( view != null ) {
                                        view.showErrorAnimation();
                                    }
                                    break;

                                case "failed":
                                    if ( errorNotifier != null )
                                        errorNotifier.post( new NotificationEvent( getString( R.string.store_fail_message ),
                                                NotificationEvent.NEGATIVE ) );
                                    if ( view != null ) {
                                        view.showErrorAnimation();
                                    }
                                    break;

                                // "processing" and any code not listed above both schedule another
                                // check.
                                case "processing":
                                default:
                                    // Order not settled yet: check again after a second
                                    Handler handler = new Handler();
                                    handler.postDelayed( new Runnable() {
                                        @Override
                                        public void run() {
                                            checkOrder( order );
                                        }
                                    }, 1000L );
                                    break;
                            }
                        },
                        error -> {
                            if ( errorNotifier != null )
                                errorNotifier.post( new NotificationEvent( getString( R.string.store_fail_message ),
                                        NotificationEvent.NEGATIVE ) );
                            if (  view != null ) {
                                view.showErrorAnimation();
                            }
                        } );
    }

    /**
     * Fetches the user after a paid order and forces a user refresh.
     */
    private void getNewBalance() {

        KarmaApplication.getApiClient().getUserObservable( TAG )
                .subscribe( user -> {
                            CurrentUserNotifier.notifier.post( new ForceUserEvent() );
                            if ( view != null ) {
                                // An inactive subscription shows only the plain balance; otherwise
                                // it shows data left (cap minus usage), the plan name and the next
                                // billing day.
                                if ( user.getSubscription().getStatus() == SubscriptionStatus.INACTIVE ) {
                                    view.showCompletion( user.getBalance(), null, null );
                                } else {
                                    view.showCompletion( user.getSubscription().getDataCap() - user.getSubscription().getBillingCycleUsage(),
                                            user.getSubscription().getPlan().getName(), user.getSubscription().getNextBillingDay() );
                                }
                            }
                        },
                        error -> {
                            if ( errorNotifier != null )
                                errorNotifier.post( new NotificationEvent( getString( R.string.store_user_fail ),
                                        NotificationEvent.NEGATIVE ) );
                            if (  view != null ) {
                                view.showErrorAnimation();
                            }
                        } );
    }

    /**
     * Each view change raises the inherited stack level, which getStackLevel returns for tagging
     * and filtering subscription events.
     */
    @Override
    @Subscribe
    public void viewChange( ViewEvent event ) {
        incrementStack();
    }

    /**
     * Each dismiss lowers the inherited stack level again, pairing with viewChange.
     */
    @Override
    @Subscribe
    public void dismissEvent( DismissEvent event ) {
        decrementStack();
    }
}
