/*
 * Keeps separate email and push maps of setting strings and exposes them through
 * NotificationService wrappers. Each getter makes a new wrapper around the same map field, so
 * toggles through it change this object's state and are written out by writeToParcel.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NotificationSettings implements Parcelable {

    private Map<String, String> email = new HashMap<>();
    private Map<String, String> push = new HashMap<>();

    public NotificationSettings(Parcel in) {
        // Maps are read in the order written, email then push, into the HashMaps created at field
        // initialisation, so absent entries leave them empty rather than null.
        in.readMap(email, String.class.getClassLoader());
        in.readMap(push, String.class.getClassLoader());
    }

    public boolean isEmailNotificationEnabled(NotificationType type) {
        return getEmailNotificationService().isNotificationTypeEnabled(type);
    }

    public NotificationService getEmailNotificationService() {
        return new NotificationService(email);
    }

    /**
     * Toggles one key in the email map in place; a missing key reads as off, so the first toggle
     * stores "true".
     */
    public void toggleEmailNotificationType(NotificationType type) {
        getEmailNotificationService().toggleNotificationType(type);
    }

    public boolean isPushNotificationEnabled(NotificationType type) {
        return getPushNotificationService().isNotificationTypeEnabled(type);
    }

    public void togglePushNotificationType(NotificationType type) {
        getPushNotificationService().toggleNotificationType(type);
    }

    public NotificationService getPushNotificationService() {
        return new NotificationService(push);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(email);
        dest.writeMap(push);
    }

    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
        @Override
        public NotificationSettings createFromParcel(Parcel source) {
            return new NotificationSettings(source);
        }

        @Override
        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };
}
