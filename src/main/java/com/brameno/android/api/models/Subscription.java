/*
 * Models a billing subscription: its plan, user and customer identifiers, status, lifecycle dates,
 * data cap and usage for the current billing cycle. It converts to and from a Parcel and to and
 * from a RealmSubscription record, reusing Plan's own Parcel and Realm conversions for the nested
 * plan. The status is kept as an enum and crosses both boundaries as its toString text, restored
 * by fromString. Equality and hashing use the id alone.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.api.realm.RealmSubscription;
import com.brameno.android.enums.SubscriptionStatus;

import java.util.Date;

public class Subscription implements Parcelable {

    private String id;

    private Plan plan;

    private String userID;

    private SubscriptionStatus status;

    private Date startsAt;

    private Date nextBillingDay;

    private Date cancelledAt;

    private Date endsAt;

    private Date suspendedAt;

    private String customerID;

    private String paymentMethodID;

    private String referenceType;

    private String referenceID;

    private Date nextSubscription;

    private long dataCap;

    private long billingCycleUsage;

    private PlanChange plannedChange;

    private boolean active;

    /**
     * Reads each value in exactly the order writeToParcel writes it. Adding a field on one side
     * without the other shifts every later read. Dates come back through readSerializable and a
     * cast, so a null date stays null.
     */
    private Subscription(Parcel parcel) {
        this.id = parcel.readString();
        this.plan = parcel.readParcelable(Plan.class.getClassLoader());
        this.userID = parcel.readString();
        this.status = SubscriptionStatus.fromString(parcel.readString());
        this.startsAt = (Date) parcel.readSerializable();
        this.nextBillingDay = (Date) parcel.readSerializable();
        this.cancelledAt = (Date) parcel.readSerializable();
        this.endsAt = (Date) parcel.readSerializable();
        this.suspendedAt = (Date) parcel.readSerializable();
        this.customerID = parcel.readString();
        this.paymentMethodID = parcel.readString();
        this.referenceType = parcel.readString();
        this.referenceID = parcel.readString();
        this.nextSubscription = (Date) parcel.readSerializable();
        this.dataCap = parcel.readLong();
        this.billingCycleUsage = parcel.readLong();
    }

    public Subscription(RealmSubscription realmSubscription) {
        this.id = realmSubscription.getId();
        // Always wraps the record's plan in a new Plan, and the Plan constructor accepts null, so
        // getPlan is non-null after this constructor even when the record has no plan.
        this.plan = new Plan(realmSubscription.getPlan());
        this.userID = realmSubscription.getUserID();
        // The stored status string goes back through fromString, the inverse of the toString
        // written by createRealm.
        this.status = SubscriptionStatus.fromString(realmSubscription.getStatus());
        this.startsAt = realmSubscription.getStartsAt();
        this.nextBillingDay = realmSubscription.getNextBillingDay();
        this.cancelledAt = realmSubscription.getCancelledAt();
        this.endsAt = realmSubscription.getEndsAt();
        this.suspendedAt = realmSubscription.getSuspendedAt();
        this.customerID = realmSubscription.getCustomerID();
        this.paymentMethodID = realmSubscription.getPaymentMethodID();
        this.referenceType = realmSubscription.getReferenceType();
        this.referenceID = realmSubscription.getReferenceID();
        this.nextSubscription = realmSubscription.getNextSubscription();
        this.dataCap = realmSubscription.getDataCap();
        this.billingCycleUsage = realmSubscription.getBillingCycleUsage();
    }

    public boolean isActive() {
        return active;
    }

    public String getId() {
        return id;
    }

    public Plan getPlan() {
        return plan;
    }

    public String getUserID() {
        return userID;
    }

    public SubscriptionStatus getStatus() {
        return status;
    }

    public Date getStartsAt() {
        return startsAt;
    }

    public Date getNextBillingDay() {
        return nextBillingDay;
    }

    public Date getCancelledAt() {
        return cancelledAt;
    }

    public Date getEndsAt() {
        return endsAt;
    }

    public Date getSuspendedAt() {
        return suspendedAt;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getPaymentMethodID() {
        return paymentMethodID;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public Date getNextSubscription() {
        return nextSubscription;
    }

    public long getDataCap() {
        return dataCap;
    }

    public long getBillingCycleUsage() {
        return billingCycleUsage;
    }

    public PlanChange getPlannedChange() {
        return plannedChange;
    }

    @Override
    public boolean equals(Object o) {
        // Two subscriptions match when their ids are equal, whatever their other fields, which is
        // consistent with hashCode using the id.
        return o != null && o instanceof Subscription && ((Subscription) o).getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        // The plan is written as a nested Parcelable with flags 0 and is read back with Plan's
        // class loader.
        parcel.writeParcelable(this.plan, 0);
        parcel.writeString(this.userID);
        // Status is written as its toString text, which the Parcel constructor turns back with
        // SubscriptionStatus.fromString. The two forms must agree for a round trip.
        parcel.writeString(this.status.toString());
        // Dates go through Serializable, which also carries null values.
        parcel.writeSerializable(this.startsAt);
        parcel.writeSerializable(this.nextBillingDay);
        parcel.writeSerializable(this.cancelledAt);
        parcel.writeSerializable(this.endsAt);
        parcel.writeSerializable(this.suspendedAt);
        parcel.writeString(this.customerID);
        parcel.writeString(this.paymentMethodID);
        parcel.writeString(this.referenceType);
        parcel.writeString(this.referenceID);
        parcel.writeSerializable(this.nextSubscription);
        // Data cap and cycle usage are raw longs and the last two values in the parcel.
        parcel.writeLong(this.dataCap);
        parcel.writeLong(this.billingCycleUsage);
    }

    @Override
    public String toString() {
        return "Subscription: " + this.id + " is " + this.status;
    }

    public static RealmSubscription createRealm(Subscription subscription) {
        // Null in gives null out.
        if (subscription == null) {
            return null;
        }
        RealmSubscription realmSubscription = new RealmSubscription();
        realmSubscription.setId(subscription.getId());
        // Plan.createRealm returns null for a missing plan, so the record's plan may be null.
        realmSubscription.setPlan(Plan.createRealm(subscription.getPlan()));
        realmSubscription.setUserID(subscription.getUserID());
        // Stored as the enum's string form, the same form the RealmSubscription constructor feeds
        // back into fromString.
        realmSubscription.setStatus(subscription.getStatus().toString());
        realmSubscription.setStartsAt(subscription.getStartsAt());
        realmSubscription.setNextBillingDay(subscription.getNextBillingDay());
        realmSubscription.setCancelledAt(subscription.getCancelledAt());
        realmSubscription.setEndsAt(subscription.getEndsAt());
        realmSubscription.setSuspendedAt(subscription.getSuspendedAt());
        realmSubscription.setCustomerID(subscription.getCustomerID());
        realmSubscription.setPaymentMethodID(subscription.getPaymentMethodID());
        realmSubscription.setReferenceType(subscription.getReferenceType());
        realmSubscription.setNextSubscription(subscription.getNextSubscription());
        realmSubscription.setDataCap(subscription.getDataCap());
        realmSubscription.setBillingCycleUsage(subscription.getBillingCycleUsage());
        return realmSubscription;
    }

    /**
     * Android finds this field by name when unparcelling; it calls the private Parcel constructor.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel parcel) {
            return new Subscription(parcel);
        }

        @Override
        public Subscription[] newArray(int i) {
            return new Subscription[i];
        }
    };
}
