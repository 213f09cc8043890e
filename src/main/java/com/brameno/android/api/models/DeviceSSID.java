/*
 * Pairs a device id with its SSID option as a small Parcelable. The option arrives as a string and
 * becomes an SSIDOption via fromString, both at construction and when unparcelled. Equality and
 * hashing use the id without regard to case, so the id must be non-null.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.enums.SSIDOption;

public class DeviceSSID implements Parcelable {

    private String id;

    private SSIDOption ssidOption;

    public String getId() {
        return id;
    }

    /**
     * Returns the SSIDOption, not an SSID string.
     */
    public SSIDOption getSsid()
    {
        return ssidOption;
    }

    private DeviceSSID(Parcel in) {

        this.id = in.readString();
        this.ssidOption = SSIDOption.fromString(in.readString());
    }

    public DeviceSSID(String id, String ssidOption) {
        this.id = id;
        this.ssidOption = SSIDOption.fromString(ssidOption);
    }

    @Override
    public boolean equals(Object o) {

        return o != null && o instanceof DeviceSSID && ((DeviceSSID) o).getId().toLowerCase().equals(getId().toLowerCase());
    }

    @Override
    public int hashCode() {
        return id.toLowerCase().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        // Writes the option's string form, which the Parcel constructor feeds back through
        // SSIDOption.fromString; toString is called on the option, so it must be non-null here.
        dest.writeString(getSsid().toString());
    }

    public static final Parcelable.Creator<DeviceSSID> CREATOR = new Parcelable.Creator<DeviceSSID>() {
        @Override
        public DeviceSSID createFromParcel(Parcel source) {
            return new DeviceSSID(source);
        }

        @Override
        public DeviceSSID[] newArray(int size) {
            return new DeviceSSID[size];
        }
    };

    @Override
    public String toString()
    {
        return "Device: " + getId() + " " + getSsid();
    }
}
