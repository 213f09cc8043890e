/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.Stripe, the billing service's card
 * tokenizer): the single-use token id is made here, nothing is sent and nothing is charged. A
 * card that fails its checks is refused, as the service would refuse it. The id carries what the
 * service tells the API of the card: tok_<last four digits>_<brand>_<random>.
 */
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {

    private static final String ID_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The key names the account at the service, which is not reached here.
     */
    public Stripe(String publishableKey) {
    }

    /**
     * The answer arrives later on the main looper, as the service's would.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!card.validateNumber()) {
                    callback.onError(new IllegalArgumentException("Your card number is incorrect."));
                } else if (!card.validateExpiryDate()) {
                    callback.onError(new IllegalArgumentException("Your card's expiration date is invalid."));
                } else if (!card.validateCard()) {
                    callback.onError(new IllegalArgumentException("Your card's security code is invalid."));
                } else {
                    callback.onSuccess(new Token(newTokenId(card)));
                }
            }
        });
    }

    private static String newTokenId(Card card) {
        StringBuilder id = new StringBuilder("tok_" + card.getLast4() + "_" + card.getType().replace(' ', '-') + "_");
        for (int i = 0; i < 24; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return id.toString();
    }
}
