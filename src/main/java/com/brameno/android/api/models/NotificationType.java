package com.brameno.android.api.models;

/**
 * The notifications a user can switch on or off for email and push. The key names the entry in
 * the settings maps that the server keeps under "notifications".
 */
public enum NotificationType {
    LOW_BALANCE("low_balance"),
    LOW_BATTERY("low_battery"),
    GUEST_JOIN("guest_join");

    private final String key;

    NotificationType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
