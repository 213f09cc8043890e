/*
 * Holds one stored payment method (a payment type, a partial card number and a card brand) and
 * converts it between an Android Parcel, a RealmPaymentOption record and this object. The type and
 * brand getters substitute PaymentType.NULL and CreditCard.GENERIC for a null field.
 * writeToParcel, createRealm and toString all read through those getters, so a null enum is stored
 * as the default's string. Reading back goes through each enum's fromString, so the write and read
 * paths must keep the same field order and the same string forms.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.api.realm.RealmPaymentOption;
import com.brameno.android.enums.CreditCard;
import com.brameno.android.enums.PaymentType;

public class PaymentOption implements Parcelable {

    private PaymentType type;
    private String partialNumber;
    private CreditCard cardType;

    /**
     * Android finds this field by name when it rebuilds instances from a Parcel or Bundle.
     */
    public static Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
        @Override
        public PaymentOption createFromParcel(Parcel parcel) {
            return new PaymentOption(parcel);
        }

        @Override
        public PaymentOption[] newArray(int i) {
            return new PaymentOption[i];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes: type, partial number, card brand. Reordering
     * either side silently swaps the two string fields.
     */
    private PaymentOption(Parcel parcel) {
        this.type = PaymentType.fromString(parcel.readString());
        this.partialNumber = parcel.readString();
        this.cardType = CreditCard.fromString(parcel.readString());
    }

    /**
     * Maps the Realm record's string fields back to enums through fromString, the inverse of
     * createRealm.
     */
    public PaymentOption(RealmPaymentOption realmPaymentOption) {
        this.type = PaymentType.fromString(realmPaymentOption.getPaymentType());
        this.partialNumber = realmPaymentOption.getPartialNumber();
        this.cardType = CreditCard.fromString(realmPaymentOption.getCardType());
    }

    @Override
    public String toString() {
        return "Payment Option: " + this.getType().toString() + " " + this.getPartialNumber() + " " + this.getCardType().toString();
    }

    public PaymentType getType() {
        return type == null ? PaymentType.NULL : type;
    }

    public String getPartialNumber() {
        return partialNumber;
    }

    public CreditCard getCardType() {
        return cardType == null ? CreditCard.GENERIC : cardType;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the defaulted values, so a null type matches PaymentType.NULL and a null card
        // type matches GENERIC. Two null partial numbers match.
        return o instanceof PaymentOption &&
                ((PaymentOption) o).getType() != null && this.getType() != null && ((PaymentOption) o).getType().equals(this.getType()) &&
                java.util.Objects.equals(((PaymentOption) o).getPartialNumber(), this.getPartialNumber()) &&
                ((PaymentOption) o).getCardType() != null && this.getCardType() != null &&((PaymentOption) o).getCardType().equals(this.getCardType());
    }

    @Override
    public int hashCode() {
        // Hashes only the partial number, so equal objects, which must share a partial number, get
        // equal hashes. Options that differ only in type or brand fall into the same bucket.
        return getPartialNumber() == null ? 0 : getPartialNumber().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the defaulted values, so a null type is sent as PaymentType.NULL's string and
        // comes back through fromString.
        parcel.writeString(this.getType().toString());
        parcel.writeString(this.getPartialNumber());
        parcel.writeString(this.getCardType().toString());
    }

    /**
     * Null in gives null out, so callers can pass an absent option straight through.
     */
    public static RealmPaymentOption createRealm(PaymentOption paymentOption) {
        if (paymentOption == null) {
            return null;
        }
        RealmPaymentOption realmPaymentOption = new RealmPaymentOption();
        realmPaymentOption.setCardType(paymentOption.getCardType().toString());
        realmPaymentOption.setPartialNumber(paymentOption.getPartialNumber());
        realmPaymentOption.setPaymentType(paymentOption.getType().toString());
        return realmPaymentOption;
    }
}
