/*
 * Holds a snapshot of a network name, signal strength, battery level, charging flag and online
 * flag, and is passed around as a Parcel. The fields are protected, so subclasses can fill them
 * directly. The Parcel constructor and writeToParcel share an order that differs from the field
 * declarations.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Parcelable {

    protected String network;

    protected double signalStrength;

    protected double battery_level;

    protected boolean charging;

    protected boolean online;

    public Status() {
    }

    /**
     * Sets only the online flag; the other fields stay at zero, false or null.
     */
    public Status(boolean online) {
        this.online = online;
    }

    public Status(Parcel parcel) {
        // Reads the two flags as bytes, where nonzero means true, then signal, battery and
        // network, matching the write order.
        this.online = parcel.readByte() != 0;
        this.charging = parcel.readByte() != 0;
        this.signalStrength = parcel.readDouble();
        this.battery_level = parcel.readDouble();
        this.network = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // isConnected returns the online flag, so it goes first to match the first read in the
        // Parcel constructor.
        parcel.writeByte((byte) (this.isConnected() ? 1 : 0));
        parcel.writeByte((byte) (this.isCharging() ? 1 : 0));
        parcel.writeDouble(this.getSignalStrength());
        parcel.writeDouble(this.getBatteryPower());
        parcel.writeString(this.getNetwork());
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {

        @Override
        public Status createFromParcel(Parcel parcel) {
            return new Status(parcel);
        }

        @Override
        public Status[] newArray(int i) {
            return new Status[i];
        }
    };

    @Override
    public String toString() {
        return "Status: " + this.online + " " + this.network + " " + this.battery_level + " " + this.signalStrength;
    }

    public boolean isConnected() {
        return online;
    }

    public boolean isCharging() {
        return charging;
    }

    public double getSignalStrength() {
        return signalStrength;
    }

    public double getBatteryPower() {
        return battery_level;
    }

    public String getNetwork() {
        return network;
    }
}
