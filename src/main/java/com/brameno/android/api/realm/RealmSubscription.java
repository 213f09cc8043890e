/*
 * Realm-persisted copy of a subscription, held by RealmUser in two slots, subscription and
 * storeSubscription. User converts it with new Subscription(...) and Subscription.createRealm. It
 * stores identifiers and status as strings, a linked RealmPlan, six dates and two long counters.
 * Each value sits behind a plain getter and setter that assigns or returns the field directly.
 */
package com.brameno.android.api.realm;

import io.realm.RealmObject;

import java.util.Date;

public class RealmSubscription extends RealmObject {

    public String getId() {
        return id;
    }

    public RealmPlan getPlan() {
        return plan;
    }

    public String getUserID() {
        return userID;
    }

    public String getStatus() {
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

    /**
     * Realm persists these private fields. The getters above read them directly, so placing the
     * fields after the getters changes nothing.
     */
    private String id;
    /**
     * Link to a separate RealmPlan object. On a freshly constructed instance it stays null until
     * setPlan is called.
     */
    private RealmPlan plan;
    private String userID;
    private String referenceID;
    private String referenceType;
    private Date nextSubscription;
    /**
     * status is free text, and nothing here limits which values it may hold.
     */
    private String status;
    /**
     * The Date fields are object references and stay null until they are set.
     */
    private Date startsAt;
    private Date nextBillingDay;
    private Date cancelledAt;
    private Date endsAt;
    private Date suspendedAt;
    private String customerID;
    private String paymentMethodID;
    /**
     * dataCap and billingCycleUsage are primitives, so an unset value reads as 0 rather than null.
     */
    private long dataCap;
    private long billingCycleUsage;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlan(RealmPlan plan) {
        this.plan = plan;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartsAt(Date startsAt) {
        this.startsAt = startsAt;
    }

    public void setNextBillingDay(Date nextBillingDay) {
        this.nextBillingDay = nextBillingDay;
    }

    public void setCancelledAt(Date cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public void setEndsAt(Date endsAt) {
        this.endsAt = endsAt;
    }

    public void setSuspendedAt(Date suspendedAt) {
        this.suspendedAt = suspendedAt;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setPaymentMethodID(String paymentMethodID) {
        this.paymentMethodID = paymentMethodID;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public void setNextSubscription(Date nextSubscription) {
        this.nextSubscription = nextSubscription;
    }

    public void setDataCap(long dataCap) {
        this.dataCap = dataCap;
    }

    public void setBillingCycleUsage(long billingCycleUsage) {
        this.billingCycleUsage = billingCycleUsage;
    }
}
