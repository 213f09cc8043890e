/*
 * Holds a billing address as eight plain strings, filled through the nested Builder and passed
 * between Android components as a Parcelable. The Builder calls the protected setters on one
 * private instance and hands it over on build. The Parcel constructor and writeToParcel must keep
 * the same field order, fullName through countryCode, or values land in the wrong fields.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingAddress implements Parcelable {

    String fullName;
    String address;
    String apt;
    String city;
    String postalCode;
    String regionCode;
    String region;
    String countryCode;


    /**
     * Protected, so code outside this package gets instances from the Builder, a subclass or
     * CREATOR; every field starts null until set.
     */
    protected BillingAddress() {

    }

    public String getFullName() {
        return fullName;
    }

    public String getAddress() {
        return address;
    }

    public String getApt() {
        return apt;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegion() {
        return region;
    }

    public String getCountryCode() {
        return countryCode;
    }

    protected void setFullName(String fullName) {
        this.fullName = fullName;
    }

    protected void setAddress(String address) {
        this.address = address;
    }

    protected void setApt(String apt) {
        this.apt = apt;
    }

    protected void setCity(String city) {
        this.city = city;
    }

    protected void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    protected void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    protected void setRegion(String region) {
        this.region = region;
    }

    protected void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A string written as null reads back as
     * null, so unset fields survive the round trip.
     */
    private BillingAddress(Parcel in) {
        this.fullName = in.readString();
        this.address = in.readString();
        this.apt = in.readString();
        this.city = in.readString();
        this.postalCode = in.readString();
        this.regionCode = in.readString();
        this.region = in.readString();
        this.countryCode = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getFullName());
        dest.writeString(getAddress());
        dest.writeString(getApt());
        dest.writeString(getCity());
        dest.writeString(getPostalCode());
        dest.writeString(getRegionCode());
        dest.writeString(getRegion());
        dest.writeString(getCountryCode());
    }


    /**
     * Used by Android to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static Parcelable.Creator<BillingAddress> CREATOR = new Parcelable.Creator<BillingAddress>() {
        @Override
        public BillingAddress createFromParcel(Parcel source) {
            return new BillingAddress(source);
        }

        @Override
        public BillingAddress[] newArray(int size) {
            return new BillingAddress[size];
        }
    };

    /**
     * Fluent builder: each setter returns this, so calls chain, as in new
     * Builder().setCity(c).setPostalCode(p).build().
     */
    public static class Builder {

        /**
         * The one address being filled in, shared by every setter call until build.
         */
        private BillingAddress source;

        public Builder() {

            source = new BillingAddress();

        }

        public Builder setFullName(String fullName) {

            source.setFullName(fullName);

            return this;
        }

        public Builder setAddress(String address) {

            source.setAddress(address);

            return this;
        }

        public Builder setApt(String apt) {

            source.setApt(apt);

            return this;
        }

        public Builder setCity(String city) {

            source.setCity(city);

            return this;
        }

        public Builder setPostalCode(String postalCode) {

            source.setPostalCode(postalCode);

            return this;
        }

        public Builder setRegionCode(String regionCode) {

            source.setRegionCode(regionCode);

            return this;
        }

        public Builder setRegion(String region) {

            source.setRegion(region);

            return this;
        }

        public Builder setCountryCode(String countryCode) {

            source.setCountryCode(countryCode);

            return this;
        }

        /**
         * Hands over the instance and clears the reference, so a builder is single-use. A second
         * build returns null, and any setter called after build throws NullPointerException.
         */
        public BillingAddress build() {

            BillingAddress temp = source;

            source = null;

            return temp;
        }
    }
}
