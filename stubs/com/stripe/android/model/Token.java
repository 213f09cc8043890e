/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.model.Token): a single-use card token.
 */
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
