/*
 * Carries a push-messaging token and an environment string; the constructor sets only these two,
 * leaving userID null.
 */
package com.brameno.android.api.models;

public class DeviceToken {

    private String userID;
    private String gcmToken;
    private String environment;

    public DeviceToken(String gcmToken, String environment) {
        this.gcmToken = gcmToken;
        this.environment = environment;
    }

    public String getUserID() {
        return userID;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public String getEnvironment() {
        return environment;
    }
}
