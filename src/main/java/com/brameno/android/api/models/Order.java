/*
 * Represents a purchase order: a product code and payment type chosen by the caller, plus a uuid,
 * state, card payment option and total that this constructor leaves null or zero. It is parcelled
 * field by field in a fixed order. The payment type is written as its string and read back through
 * PaymentType.fromString.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.enums.PaymentType;

public class Order implements Parcelable {

    String uuid;
    String state;
    String productCode;
    PaymentType paymentOption;
    PaymentOption creditCard;
    long total;

    public Order(String productCode, PaymentType paymentOption) {
        this.productCode = productCode;
        this.paymentOption = paymentOption;
    }

    public String getUuid() {
        return uuid;
    }

    public String getState() {
        return state;
    }

    public String getProductCode() {
        return productCode;
    }

    public PaymentType getPaymentOption() {
        return paymentOption;
    }

    public PaymentOption getCreditCard() {
        return creditCard;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // Multi-line text with one "name: value" line per field, each ending in a newline.
        return "uuid: " + getUuid() + "\n" +
                "state: " + getState() + "\n" +
                "productCode: " + getProductCode() + "\n" +
                "paymentOption: " + getPaymentOption() + "\n" +
                "creditCard: " + getCreditCard() + "\n" +
                "total: " + getTotal() + "\n";
    }

    // implement Parcelable
    private Order(Parcel in) {
        // Reads uuid, state, productCode, payment type, card and total, matching writeToParcel
        // exactly; reordering either side breaks the other.
        this.uuid = in.readString();
        this.state = in.readString();
        this.productCode = in.readString();
        this.paymentOption = PaymentType.fromString(in.readString());
        this.creditCard = in.readParcelable(PaymentOption.class.getClassLoader());
        this.total = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUuid());
        dest.writeString(getState());
        dest.writeString(getProductCode());
        // Needs a non-null payment type, since toString is called on it.
        dest.writeString(getPaymentOption().toString());
        // A null card is written as null and reads back as null.
        dest.writeParcelable(getCreditCard(), 0);
        dest.writeLong(getTotal());
    }

    public static Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
