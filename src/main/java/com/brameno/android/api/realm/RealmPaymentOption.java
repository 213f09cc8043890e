/*
 * Realm-persisted record of one payment option, with three string fields behind plain getters and
 * setters. User's constructor wraps each one in a PaymentOption, and PaymentOption.createRealm
 * produces them for User.createRealm.
 */
package com.brameno.android.api.realm;

import io.realm.RealmObject;

public class RealmPaymentOption extends RealmObject {
    public String getCardType() {
        return cardType;
    }

    public String getPartialNumber() {
        return partialNumber;
    }

    public String getPaymentType() {
        return paymentType;
    }

    private String paymentType;
    private String partialNumber;
    private String cardType;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPartialNumber(String partialNumber) {
        this.partialNumber = partialNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
