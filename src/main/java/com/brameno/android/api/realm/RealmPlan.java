/*
 * Realm-persisted plan record, linked from a RealmSubscription through its plan field. It holds a
 * code, name, monthly price, speed, availability flag and data cap, each behind a plain getter and
 * setter that reads or assigns the field directly.
 */
package com.brameno.android.api.realm;

import io.realm.RealmObject;

public class RealmPlan extends RealmObject {
    private String code;
    private String name;
    /**
     * Held as a float, so a decimal price may not be stored exactly and can show binary rounding
     * when read back.
     */
    private float monthlyPrice;
    private int speed;
    private boolean available;
    private long dataCap;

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

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMonthlyPrice(float monthlyPrice) {
        this.monthlyPrice = monthlyPrice;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDataCap(long dataCap) {
        this.dataCap = dataCap;
    }
}
