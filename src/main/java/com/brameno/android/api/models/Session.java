/*
 * Describes a client session by UUID, client name and client type, and compares and hashes by UUID
 * alone. Besides the Parcel round trip, createTempsFromString builds placeholder sessions that
 * carry only a UUID. That is enough for equals and hashCode to match them against full sessions.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session implements Parcelable {
    private String uuid;
    private String clientName;
    private String clientType;
    private long lastUpdatedAt;

    public Session() {
    }

    /**
     * Reads name, type, then UUID, which is the order writeToParcel uses, not the field
     * declaration order.
     */
    public Session(Parcel parcel) {
        this.clientName = parcel.readString();
        this.clientType = parcel.readString();
        this.uuid = parcel.readString();
    }

    /**
     * Only createTempsFromString calls this; name and type stay null.
     */
    private Session(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.getClientName());
        parcel.writeString(this.getClientType());
        parcel.writeString(this.getUuid());
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel parcel) {
            return new Session(parcel);
        }

        @Override
        public Session[] newArray(int i) {
            return new Session[i];
        }
    };

    @Override
    public String toString() {
        return "UUID: " + uuid + " Client Name: " + clientName + " Client Type: " + clientType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Session && ((Session) o).getUuid().equals(this.uuid);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    public String getUuid() {
        return uuid;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientType() {
        return clientType;
    }

    public static List<Session> createTempsFromString(String[] strings) {
        // A null array gives an empty immutable list. Otherwise each string becomes a UUID-only
        // session in the same order, and the fixed-size list returned by Arrays.asList is backed
        // by the array.
        if (strings == null) {
            return Collections.emptyList();
        }
        Session[] sessions = new Session[strings.length];
        for (int i = 0; i < strings.length; i++) {
            sessions[i] = new Session(strings[i]);
        }
        return Arrays.asList(sessions);
    }
}
