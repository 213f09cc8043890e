/*
 * Records one guest connection to an owner: first and last connection times, online flag, earned
 * amount and the Guest itself. It parcels dates as epoch milliseconds and the online flag as an
 * int. Connections are identified by ownerID alone and sort with the newest last connection first.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GuestConnection implements Parcelable, Comparable<GuestConnection> {

    private int ownerID;
    private Date firstConnectedAt;
    private Date lastConnectedAt;
    private boolean online;
    private int earned;
    private Guest guest;

    public GuestConnection(Parcel in) {
        ownerID = in.readInt();
        // Dates arrive as millisecond longs, so writeToParcel needs both dates to be non-null.
        firstConnectedAt = new Date(in.readLong());
        lastConnectedAt = new Date(in.readLong());
        // Any positive int reads as online; writeToParcel sends 1 or 0.
        online = in.readInt() > 0;
        earned = in.readInt();
        guest = in.readParcelable(Guest.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getOwnerID());
        dest.writeLong(getFirstConnectedAt().getTime());
        dest.writeLong(getLastConnectedAt().getTime());
        dest.writeInt(isOnline() ? 1 : 0);
        dest.writeInt(getEarned());
        dest.writeParcelable(getGuest(), 0);
    }

    public static final Creator<GuestConnection> CREATOR = new Creator<GuestConnection>() {

        @Override
        public GuestConnection createFromParcel(Parcel source) {
            return new GuestConnection(source);
        }

        @Override
        public GuestConnection[] newArray(int size) {
            return new GuestConnection[size];
        }
    };

    // Most recently connected first
    @Override
    public int compareTo(GuestConnection o) {

        // The arguments are swapped to give descending order. If this was last connected at 10:00
        // and o at 09:00, the result is negative, so this sorts ahead of o.
        return o.getLastConnectedAt().compareTo(getLastConnectedAt());
    }

    public int getOwnerID() {
        return ownerID;
    }

    public Date getFirstConnectedAt() {
        return firstConnectedAt;
    }

    public Date getLastConnectedAt() {
        return lastConnectedAt;
    }

    public boolean isOnline() {
        return online;
    }

    public int getEarned() {
        return earned;
    }

    public Guest getGuest() {
        return guest;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when ownerID matches, whatever the dates or guest; hashCode returns ownerID, so
        // the two stay consistent.
        return o instanceof GuestConnection && ((GuestConnection) o).getOwnerID() == getOwnerID();
    }

    @Override
    public int hashCode() {
        return ownerID;
    }

    @Override
    public String toString() {
        return "Guestv2: " + getOwnerID() + " with Image: " + getGuest();
    }
}
