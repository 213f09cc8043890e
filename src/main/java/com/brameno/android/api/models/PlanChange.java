/*
 * Carries a switch from one Plan to another, the date it applies and a change-type string, all
 * sent through a Parcel. The only constructor is private and is called by CREATOR, so instances
 * built by this code come from unparcelling. The two nested plans use Plan's own parcel format.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PlanChange implements Parcelable {

    Plan oldPlan;
    Plan newPlan;
    Date appliedAt;
    String changeType;

    public static final Creator<PlanChange> CREATOR = new Creator<PlanChange>() {
        @Override
        public PlanChange createFromParcel(Parcel parcel) {
            return new PlanChange(parcel);
        }

        @Override
        public PlanChange[] newArray(int i) {
            return new PlanChange[i];
        }
    };

    /**
     * Plans are read with Plan's class loader so readParcelable can resolve Plan.CREATOR. The date
     * travels as a Serializable, which also carries null. The read order must match writeToParcel.
     */
    private PlanChange(Parcel parcel) {
        this.oldPlan = parcel.readParcelable(Plan.class.getClassLoader());
        this.newPlan = parcel.readParcelable(Plan.class.getClassLoader());
        this.appliedAt = (Date) parcel.readSerializable();
        this.changeType = parcel.readString();
    }

    public Plan getNewPlan() {
        return newPlan;
    }

    public Plan getOldPlan() {
        return oldPlan;
    }

    public Date getAppliedAt() {
        return appliedAt;
    }

    public String getChangeType() {
        return changeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.oldPlan, 0);
        parcel.writeParcelable(this.newPlan, 0);
        parcel.writeSerializable(this.appliedAt);
        parcel.writeString(this.changeType);
    }


}
