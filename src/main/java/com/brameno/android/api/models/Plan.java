/*
 * Describes a service plan (code, name, monthly price, speed, availability and data cap) and
 * copies it between a Parcel, a RealmPlan record and this object. The Parcel constructor and
 * writeToParcel must keep the same field order and types, and createRealm is the inverse of the
 * RealmPlan constructor.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.api.realm.RealmPlan;

public class Plan implements Parcelable {

    private String code;
    private String name;
    private float monthlyPrice;
    private int speed;
    private boolean available;

    private long dataCap;

    /**
     * Leaves every field at its Java default: null strings, zero numbers, false.
     */
    public Plan() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Availability arrives as a byte, and any
     * nonzero value means true.
     */
    public Plan(Parcel parcel) {
        this.code = parcel.readString();
        this.name = parcel.readString();
        this.monthlyPrice = parcel.readFloat();
        this.speed = parcel.readInt();
        this.available = (parcel.readByte() != 0);
        this.dataCap = parcel.readLong();
    }

    public Plan(RealmPlan realmPlan) {
        // A null record yields a Plan with default values instead of an exception, which lets
        // Subscription wrap a missing plan.
        if (realmPlan != null) {
            this.code = realmPlan.getCode();
            this.name = realmPlan.getName();
            this.monthlyPrice = realmPlan.getMonthlyPrice();
            this.speed = realmPlan.getSpeed();
            this.available = realmPlan.isAvailable();
            this.dataCap = realmPlan.getDataCap();
        }
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public float getMonthlyPrice() {
        return monthlyPrice;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getDataCap() {
        return dataCap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.code);
        parcel.writeString(this.name);
        parcel.writeFloat(this.monthlyPrice);
        parcel.writeInt(this.speed);
        // Availability is encoded as one byte, 1 or 0, matching the readByte check in the Parcel
        // constructor.
        parcel.writeByte((byte) (isAvailable() ? 1 : 0));
        parcel.writeLong(this.dataCap);
    }

    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel parcel) {
            return new Plan(parcel);
        }

        @Override
        public Plan[] newArray(int i) {
            return new Plan[i];
        }
    };

    @Override
    public String toString() {
        return "Plan: " + this.name + " " + this.available;
    }

    /**
     * Null in gives null out, so Subscription.createRealm can pass a missing plan through.
     */
    public static RealmPlan createRealm(Plan plan) {
        if (plan == null) {
            return null;
        }
        RealmPlan realmPlan = new RealmPlan();
        realmPlan.setCode(plan.getCode());
        realmPlan.setName(plan.getName());
        realmPlan.setMonthlyPrice(plan.getMonthlyPrice());
        realmPlan.setSpeed(plan.getSpeed());
        realmPlan.setAvailable(plan.isAvailable());
        realmPlan.setDataCap(plan.getDataCap());
        return realmPlan;
    }
}
