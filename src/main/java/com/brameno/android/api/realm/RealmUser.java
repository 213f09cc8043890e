/*
 * Realm-persisted form of the user, written by User.createRealm and read back by User's RealmUser
 * constructor. It links a list of RealmPaymentOption objects and two RealmSubscription objects,
 * subscription and storeSubscription. Alongside these it keeps plain profile and balance fields.
 */
package com.brameno.android.api.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

public class RealmUser extends RealmObject {

    private String email;
    private String name;
    /**
     * On an object made with new RealmUser() this stays null until setPaymentOptions is called.
     * User's RealmUser constructor iterates it without a null check.
     */
    private RealmList<RealmPaymentOption> paymentOptions;
    private RealmSubscription subscription;
    private RealmSubscription storeSubscription;

    private int id;
    private String avatarUrl;
    /**
     * balance and totalEarned are longs, matching User's fields, so the values copy across without
     * narrowing.
     */
    private long balance;
    private int guestCount;
    private long totalEarned;
    /**
     * neverstop is neither set by User.createRealm nor read by User's constructor. It keeps
     * whatever value was stored, which is false on a fresh object.
     */
    private boolean neverstop;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getBalance() {
        return balance;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public long getTotalEarned() {
        return totalEarned;
    }

    public boolean isNeverstop() {
        return neverstop;
    }

    public RealmList<RealmPaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public RealmSubscription getSubscription() {
        return subscription;
    }

    public RealmSubscription getStoreSubscription() {
        return storeSubscription;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public void setTotalEarned(long totalEarned) {
        this.totalEarned = totalEarned;
    }

    public void setNeverstop(boolean neverstop) {
        this.neverstop = neverstop;
    }

    public void setSubscription(RealmSubscription subscription) {
        this.subscription = subscription;
    }

    public void setStoreSubscription(RealmSubscription storeSubscription) {
        this.storeSubscription = storeSubscription;
    }

    public void setPaymentOptions(RealmList<RealmPaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }
}
