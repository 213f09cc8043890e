/*
 * Reads and toggles "true"/"false" strings in a map keyed by NotificationType key. A null map
 * becomes a new empty map that only this instance holds.
 */
package com.brameno.android.api.models;

import java.util.HashMap;
import java.util.Map;

public class NotificationService {

    private final Map<String, String> settings;

    public NotificationService(Map<String, String> settings) {
        this.settings = settings == null ? new HashMap<>() : settings;
    }

    public boolean isNotificationTypeEnabled(NotificationType type) {
        // Only the exact string "true" counts as enabled; a missing key or any other value is off.
        return "true".equals(getSettings().get(type.getKey()));
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public void toggleNotificationType(NotificationType type) {

        if (isNotificationTypeEnabled(type)) {
            getSettings().put(type.getKey(), "false");
        } else {
            getSettings().put(type.getKey(), "true");
        }
    }
}
