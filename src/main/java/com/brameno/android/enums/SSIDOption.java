/*
 * Network name choices, each with a text form that differs from its constant name; toString gives
 * that text and fromString reads it back case-insensitively.
 */
package com.brameno.android.enums;

public enum SSIDOption {
    PERSONAL("personalized"),
    FREEWIFI("free_wifi"),
    BYKARMA("free_wifi_by_karma"),
    KARMAWIFI("karma_wifi"),
    custom("custom"),
    ;

    private String stringValue;

    private SSIDOption(String toString) {
        stringValue = toString;
    }

    public String toString() {
        return stringValue;
    }

    /**
     * Only the text form matches: "free_wifi" gives FREEWIFI, but "FREEWIFI" gives null.
     */
    public static SSIDOption fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (SSIDOption value : SSIDOption.values()) {
            if (text.equalsIgnoreCase(value.stringValue)) {
                return value;
            }
        }
        return null;
    }
}
