/*
 * Subscription states with lowercase text forms; toString emits the text, fromString parses it
 * case-insensitively and returns null for null, empty or unknown input, and isActiveSub groups the
 * states.
 */
package com.brameno.android.enums;

public enum SubscriptionStatus {
    ACTIVE("active"),
    PENDING("pending"),
    CANCELLED("cancelled"),
    SUSPENDED("suspended"),
    INACTIVE("inactive"),
    ENDED("ended");

    private String stringValue;

    SubscriptionStatus(String toString) {
        stringValue = toString;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * CANCELLED counts as an active subscription alongside ACTIVE; PENDING, SUSPENDED, INACTIVE
     * and ENDED do not.
     */
    public boolean isActiveSub() {
        return this == ACTIVE || this == CANCELLED;
    }

    public static SubscriptionStatus fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (SubscriptionStatus value : SubscriptionStatus.values()) {
            if (text.equalsIgnoreCase(value.stringValue)) {
                return value;
            }
        }
        return null;
    }
}
