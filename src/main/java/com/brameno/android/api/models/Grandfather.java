/*
 * Parcelable record of a type string with creation and expiry dates. The only constructor shown is
 * the Parcel one, so in this code instances come from CREATOR.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Grandfather implements Parcelable {

    private String type;
    Date createdAt;
    Date expiresAt;

    private Grandfather(Parcel in) {
        this.type = in.readString();
        // Dates travel as Serializable, in the same order writeToParcel writes them: createdAt,
        // then expiresAt.
        this.createdAt = (Date) in.readSerializable();
        this.expiresAt = (Date) in.readSerializable();
    }

    public String getType() {
        return type;
    }

    /**
     * getEndsAt returns expiresAt, and getStartsAt below returns createdAt.
     */
    public Date getEndsAt() {
        return expiresAt;
    }

    public Date getStartsAt() {
        return createdAt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeSerializable(getStartsAt());
        dest.writeSerializable(getEndsAt());

    }

    public static Parcelable.Creator<Grandfather> CREATOR = new Parcelable.Creator<Grandfather>() {
        @Override
        public Grandfather createFromParcel(Parcel source) {
            return new Grandfather(source);
        }

        @Override
        public Grandfather[] newArray(int size) {
            return new Grandfather[size];
        }
    };

    @Override
    public String toString() {
        // Falls back to "empty" when no type is set.
        return getType() != null ? getType() : "empty";
    }
}
