/*
 * Payment methods whose wire text is returned by toString and parsed back by fromString, ignoring
 * case.
 */
package com.brameno.android.enums;

public enum PaymentType {
    paypal("paypal"),
    credit_card("credit_card"),
    NULL("null"),;

    private String stringValue;

    private PaymentType(String toString) {
        stringValue = toString;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Null or empty text returns Java null, whereas the text "null" returns the NULL constant.
     */
    public static PaymentType fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (PaymentType value : PaymentType.values()) {
            if (text.equalsIgnoreCase(value.stringValue)) {
                return value;
            }
        }
        return null;
    }
}
