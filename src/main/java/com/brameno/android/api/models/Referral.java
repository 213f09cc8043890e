/*
 * Holds a referral code, two social-network strings, a URL and a float credit amount, and is
 * passed between components as a Parcel. Equality and hashing use the code only, so two referrals
 * with the same code match whatever their links or credit.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Referral implements Parcelable {

    private String code;
    private String twitter;
    private String facebook;
    private String url;
    private float kredit;

    public Referral() {
    }

    /**
     * Reads in the order writeToParcel writes: code, the two network strings, URL, then the float
     * credit.
     */
    private Referral(Parcel parcel) {
        this.code = parcel.readString();
        this.twitter = parcel.readString();
        this.facebook = parcel.readString();
        this.url = parcel.readString();
        this.kredit = parcel.readFloat();
    }

    public String getCode() {
        return code;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getUrl() {
        return url;
    }

    public float getKredit() {
        return kredit;
    }

    public void setKredit(long kredit) {
        // The long is widened to float on assignment. Above 16777216 not every whole number fits,
        // so 16777217 is stored as 16777216.
        this.kredit = kredit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Referral && ((Referral) o).getCode().equals(this.getCode());
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0.
        return getCode() == null ? 0 : getCode().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.getCode());
        parcel.writeString(this.getTwitter());
        parcel.writeString(this.getFacebook());
        parcel.writeString(this.getUrl());
        parcel.writeFloat(this.getKredit());
    }

    public static Parcelable.Creator<Referral> CREATOR = new Parcelable.Creator<Referral>() {
        @Override
        public Referral createFromParcel(Parcel parcel) {
            return new Referral(parcel);
        }

        @Override
        public Referral[] newArray(int i) {
            return new Referral[i];
        }
    };

}
