/*
 * Models a network device with its SSID, passphrase, status, guests and private-mode flags, and
 * converts it to and from a Realm record and a Parcel. Only id, ssid and type cross to and from
 * Realm. The Parcel carries nine fields, while newSsid, currentDevice, guest, ssidOptions and
 * loading are not parceled and come back at their defaults. Identity is the id compared without
 * regard to case, so equals and hashCode both need a non-null id.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.api.realm.RealmDevice;
import com.brameno.android.enums.SSIDOption;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device implements Parcelable {

    private String type;
    private String id;
    private String ssid;
    private String newSsid;
    private String passphrase;
    private Status status;
    private boolean currentDevice;
    private List<Guest> guests;
    private boolean supportsPrivateMode;
    private boolean privateMode;
    private boolean guest;
    private Map<String, String> ssidOptions;

    /**
     * Loading flag set by callers; it is not part of equality or either serialised form.
     */
    boolean loading;

    /**
     * Defaults to custom, and getSsidOption also maps a null value to custom, so callers and
     * writeToParcel never see null.
     */
    private SSIDOption ssidOption = SSIDOption.custom;

    /**
     * Field order must mirror writeToParcel: type, id, ssid, status, guests, ssid option, two int
     * booleans, then passphrase.
     */
    private Device(Parcel in) {

        this.type = in.readString();
        this.id = in.readString();
        this.ssid = in.readString();
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.guests = in.createTypedArrayList(Guest.CREATOR);
        this.ssidOption = SSIDOption.fromString(in.readString());
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value reads as true.
        this.supportsPrivateMode = in.readInt() != 0;
        this.privateMode = in.readInt() != 0;
        this.passphrase = in.readString();
    }

    /**
     * Copies only the three persisted fields; status, guests and passphrase stay null and the ssid
     * option stays custom.
     */
    public Device(RealmDevice realmDevice) {

        type = realmDevice.getType();
        ssid = realmDevice.getSsid();
        id = realmDevice.getId();
    }

    public Device(String id) {
        this.id = id;
    }

    public Device(String type, String id, String ssid, Status status) {
        this.type = type;
        this.id = id;
        this.ssid = ssid;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getSsid()
    {
        return ssid;
    }

    public void setSsidOption(SSIDOption ssidOption)
    {
        this.ssidOption = ssidOption;
    }

    public void setSsidOptions(Map<String, String> ssidOptions) {
        this.ssidOptions= ssidOptions;
    }


    public void setNewSsid(String newSsid)
    {
        this.newSsid = newSsid;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setCurrent(boolean is)
    {
        currentDevice = is;
    }

    public boolean isCurrentDevice()
    {
        return currentDevice;
    }

    public void setAsGuest() {
        guest = true;
    }

    public boolean isGuest() {
        return guest;
    }

    public List<Guest> getGuests()
    {
        return guests;
    }

    public void setGuests(List<Guest> guests)
    {
        this.guests = guests;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public SSIDOption getSsidOption()
    {
        return ssidOption == null ? SSIDOption.custom : ssidOption;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    public void setSupportsPrivateMode(boolean supportsPrivateMode) {
        this.supportsPrivateMode = supportsPrivateMode;
    }

    public boolean isSupportsPrivateMode() {
        return supportsPrivateMode;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public Map<String, String> getSsidOptions() {
        return ssidOptions;
    }

    @Override
    public boolean equals(Object o) {

        // Case-insensitive id match, so ids "AB12" and "ab12" name the same device. hashCode
        // lowercases the same way, which keeps the two consistent in hash sets and maps.
        return o != null && o instanceof Device && ((Device) o).getId().toLowerCase().equals(getId().toLowerCase());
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
        dest.writeString(getType());
        dest.writeString(getId());
        dest.writeString(getSsid());
        // A null status is written as null and reads back as null.
        dest.writeParcelable(status, 0);
        dest.writeTypedList(guests);
        // Written through getSsidOption, so a null option goes out as custom; the Parcel
        // constructor reads it back with SSIDOption.fromString.
        dest.writeString(getSsidOption().toString());
        dest.writeInt(supportsPrivateMode ? 1 : 0);
        dest.writeInt(privateMode ? 1 : 0);
        dest.writeString(passphrase);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public String toString()
    {
        return "Device: " + getSsid() + " " + getStatus() + " " + getPassphrase() + " " + getSsidOption() + " " + getSsidOptions() + " " + isPrivateMode();
    }

    /**
     * Inverse of the RealmDevice constructor for the same three fields; all other state is
     * dropped.
     */
    public static RealmDevice createRealm(Device device) {

        RealmDevice realmDevice = new RealmDevice();

        realmDevice.setId(device.getId());
        realmDevice.setSsid(device.getSsid());
        realmDevice.setType(device.getType());

        return realmDevice;
    }

    public void nullifyStatus() {

        status = null;
    }

    /**
     * Builds a new list in result order, one Device per record; empty results give an empty list.
     */
    public static List<Device> deviceListFromRealm(RealmResults<RealmDevice> realmDevices) {

        ArrayList<Device> devices = new ArrayList<>();

        for(RealmDevice realmDevice : realmDevices)
            devices.add(new Device(realmDevice));

        return devices;
    }
}
