/*
 * Product kinds mapped to lowercase text, used for output via toString and for case-insensitive
 * parsing via fromString.
 */
package com.brameno.android.enums;

public enum ProductType {
    DOWNGRADE("downgrade"),
    SUBSCRIPTION("subscription"),
    CURRENT("current"),
    UPGRADE("upgrade"),
    OVERAGE("overage"),
    ;

    private String stringValue;

    private ProductType(String toString) {
        stringValue = toString;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Scans every constant in turn: "UPGRADE" and "upgrade" both give UPGRADE, and anything else,
     * including null or empty text, gives null.
     */
    public static ProductType fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (ProductType value : ProductType.values()) {
            if (text.equalsIgnoreCase(value.stringValue)) {
                return value;
            }
        }
        return null;
    }
}
