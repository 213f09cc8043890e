package com.brameno.android.presenter;

import android.util.Log;

import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.brameno.android.BuildConfig;
import com.brameno.android.KarmaApplication;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceUserEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.EditPaymentView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.Notifier;

/**
 * Card-entry presenter. The card is turned into a single-use token first, and only the token is
 * sent to the API to become the user's payment option.
 */
public class EditPaymentPresenter extends LayerViewPresenter<EditPaymentView> {
    private static final String TAG = EditPaymentPresenter.class.getSimpleName();

    @Override
    @Subscribe
    public void viewChange(ViewEvent viewEvent) {
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }

    public void submitCard(Card card) {
        // Locks the form until one of the outcomes below re-enables or closes it.
        view.setSubmitting();

        // The token callbacks arrive on the main thread.
        new Stripe(BuildConfig.STRIPE_KEY).createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                addCard(token.getId());
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "Card not tokenized", error);
                Notifier.getInstance().post(new NotificationEvent("There was an issue with your card. Please check it and try again.", NotificationEvent.NEGATIVE));
                view.setReady();
            }
        });
    }

    private void addCard(String tokenId) {
        KarmaApplication.getApiClient()
                .getAddCreditCardObservable(tokenId, TAG)
                .subscribe(paymentOption -> {
                    // User subscribers refetch, and whatever shows the payment option (the
                    // receipt) gets the new card at once. Then the view closes.
                    CurrentUserNotifier.getInstance().post(new ForceUserEvent());
                    Notifier.getInstance().post(paymentOption);
                    Notifier.getInstance().post(new NotificationEvent("Your payment info has been updated.", NotificationEvent.POSITIVE));
                    view.dismiss();
                }, error -> {
                    Log.e(TAG, "Card not added", error);
                    Notifier.getInstance().post(new NotificationEvent("There was an issue updating your payment info. Please try again.", NotificationEvent.NEGATIVE));
                    // The form stays open and is re-enabled so the user can retry.
                    view.setReady();
                });
    }
}
