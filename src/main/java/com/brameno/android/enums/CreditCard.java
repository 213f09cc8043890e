/*
 * Card brands, each with a display name that toString returns and fromString matches without
 * regard to case; blank or unmatched text yields null.
 */
package com.brameno.android.enums;

public enum CreditCard {
    AMEX("American Express"),
    VISA("Visa"),
    DISCOVER("Discover"),
    JCB("JCB"),
    DINERSCLUB("Diners Club"),
    MASTERCARD("MasterCard"),
    GENERIC("Unknown"),
    ;

    private String stringValue;

    private CreditCard(String toString) {
        stringValue = toString;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Matches display names, not constant names: "american express" gives AMEX, while "AMEX" gives
     * null.
     */
    public static CreditCard fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (CreditCard value : CreditCard.values()) {
            if (text.equalsIgnoreCase(value.stringValue)) {
                return value;
            }
        }
        return null;
    }
}
