/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.TokenCallback): receives the outcome of
 * Stripe.createToken on the main thread.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public abstract class TokenCallback {

    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token);
}
