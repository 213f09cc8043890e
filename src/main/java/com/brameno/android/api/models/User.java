/*
 * Client-side user model that moves between a RealmUser read from the local database, this
 * Parcelable object sent through Android Parcels, and a new RealmUser built by createRealm. Both
 * Realm conversions copy the core fields, the payment options and both subscriptions, converting
 * each element with the PaymentOption and Subscription helpers. Grandfathers and the two feature
 * flags travel only through the Parcel. Parcel reading and writing share one fixed field order.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.api.realm.RealmPaymentOption;
import com.brameno.android.api.realm.RealmUser;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class User implements Parcelable {

    private int id;
    private String name;
    private String email;
    private long balance;
    private String avatarUrl;
    private int guestCount;
    private long totalEarned;
    private boolean canUsePrivateMode;
    private boolean canUseCustomSsid;
    private Subscription subscription;
    private Subscription storeSubscription;

    /**
     * Both lists start empty rather than null. readTypedList in the Parcel constructor fills the
     * list it is given, and a User built with the no-arg constructor still returns non-null lists
     * from its getters.
     */
    private ArrayList<PaymentOption> paymentOptions = new ArrayList<>();
    private ArrayList<Grandfather> grandfathers = new ArrayList<>();

    public User () { };

    /**
     * Copies fields from a RealmUser. Grandfathers, canUsePrivateMode and canUseCustomSsid are not
     * read, so they stay empty and false. realmUser.getPaymentOptions() is iterated without a null
     * check, so it must be non-null.
     */
    public User(RealmUser realmUser) {
        id = realmUser.getId();
        avatarUrl = realmUser.getAvatarUrl();
        email = realmUser.getEmail();
        name = realmUser.getName();
        balance = realmUser.getBalance();
        paymentOptions = new ArrayList<>();
        guestCount = realmUser.getGuestCount();
        totalEarned = realmUser.getTotalEarned();

        for (RealmPaymentOption realmPaymentOption : realmUser.getPaymentOptions()) {
            paymentOptions.add(new PaymentOption(realmPaymentOption));
        }

        // Each subscription is wrapped only when present, so a missing Realm subscription stays
        // null here instead of becoming a Subscription object.
        subscription = realmUser.getSubscription() == null ? null : new Subscription(realmUser.getSubscription());
        storeSubscription = realmUser.getStoreSubscription() == null ? null : new Subscription(realmUser.getStoreSubscription());
    }

    @Override
    public String toString() {
        // Joins name, email, avatar URL and id with spaces, then adds the payment options in
        // brackets, for example [] when the list is empty.
        return getName() +" "+ getEmail()+" "+ getAvatarUrl()+" "+ getId()+" "+Arrays.toString(paymentOptions.toArray());
    }

    /**
     * Returns true at the first grandfather whose type is "original_refuel_price" and whose endsAt
     * lies before the current time. For example, endsAt yesterday gives true, endsAt tomorrow
     * gives false, and an empty list gives false.
     */
    public boolean isRefuelGrandfather() {
        for (int i=0; i<grandfathers.size(); i++) {
            if (grandfathers.get(i).getType().equals("original_refuel_price") && Calendar.getInstance().getTime().after(grandfathers.get(i).getEndsAt())) {
                return true;
            }
        }
        return false;
    }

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

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public boolean isCanUseCustomSsid() {
        return canUseCustomSsid;
    }

    public boolean isCanUsePrivateMode() {
        return canUsePrivateMode;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public Subscription getStoreSubscription() {
        return storeSubscription;
    }

    public ArrayList<Grandfather> getGrandfathers() {
        return grandfathers;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setStoreSubscription(Subscription storeSubscription) {
        this.storeSubscription = storeSubscription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelling part
    private User(Parcel in){
        // Reads fields in exactly the order writeToParcel writes them. Adding or reordering a
        // field on one side only shifts every later read.
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        balance = in.readLong();
        avatarUrl = in.readString();
        guestCount = in.readInt();
        totalEarned = in.readLong();
        in.readTypedList(paymentOptions, PaymentOption.CREATOR);
        subscription = in.readParcelable(Subscription.class.getClassLoader());
        in.readTypedList(grandfathers, Grandfather.CREATOR);
        // Booleans travel as ints, 1 for true and 0 for false, and any non-zero value reads back
        // as true.
        canUseCustomSsid = in.readInt() != 0 ? true : false;
        canUsePrivateMode = in.readInt() != 0 ? true : false;
        storeSubscription = in.readParcelable(Subscription.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeString(getEmail());
        dest.writeLong(getBalance());
        dest.writeString(getAvatarUrl());
        dest.writeInt(getGuestCount());
        dest.writeLong(getTotalEarned());
        dest.writeTypedList(paymentOptions);
        // writeParcelable accepts null, so an absent subscription comes back as null from
        // readParcelable.
        dest.writeParcelable(subscription, 0);
        dest.writeTypedList(grandfathers);
        dest.writeInt(canUseCustomSsid ? 1 : 0);
        dest.writeInt(canUsePrivateMode ? 1 : 0);
        dest.writeParcelable(storeSubscription, 0);
    }

    /**
     * Android calls this to rebuild a User from a Parcel through the private Parcel constructor,
     * and to allocate typed arrays.
     */
    public static Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Compares only avatar URL, name, balance, id and payment options, with the options
        // compared by List.equals in order. Email, counts, subscriptions, grandfathers and flags
        // are ignored. The other user's avatar URL and name must be non-null, or a
        // NullPointerException is thrown.
        if (o instanceof User) {
            User u = (User) o;
            return u.getAvatarUrl().equals(this.getAvatarUrl())
                    && u.getName().equals(this.getName())
                    && u.getBalance() == this.getBalance()
                    && u.getId() == this.getId()
                    && u.getPaymentOptions() != null
                    && this.getPaymentOptions() != null
                    && u.getPaymentOptions().equals(this.getPaymentOptions());
        } else {
            return false;
        }
    }

    /**
     * Builds a new RealmUser, converting each payment option with PaymentOption.createRealm and
     * both subscriptions with Subscription.createRealm. Grandfathers and the two flags have no
     * RealmUser field, so they are not copied.
     */
    public static RealmUser createRealm(User user) {
        RealmUser realmUser = new RealmUser();
        realmUser.setId(user.getId());
        realmUser.setName(user.getName());
        realmUser.setAvatarUrl(user.getAvatarUrl());
        realmUser.setEmail(user.getEmail());
        realmUser.setBalance(user.getBalance());
        realmUser.setGuestCount(user.getGuestCount());
        realmUser.setTotalEarned(user.getTotalEarned());

        RealmList<RealmPaymentOption> realmList = new RealmList<>();
        for (PaymentOption paymentOption : user.getPaymentOptions()) {
            realmList.add(PaymentOption.createRealm(paymentOption));
        }
        realmUser.setPaymentOptions(realmList);
        realmUser.setSubscription(Subscription.createRealm(user.getSubscription()));
        realmUser.setStoreSubscription(Subscription.createRealm(user.getStoreSubscription()));

        return realmUser;
    }
}
