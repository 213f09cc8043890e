/*
 * Represents a purchasable item that can be parcelled and sorted: name, code, price, discount, a
 * byte balance increase, a product type and an optional Plan. Sorting goes by type ordinal first
 * and then by price, while equality and hashing use the code alone. Instances come either from a
 * Parcel or from wrapping a Plan, in which case the type is CURRENT.
 */
package com.brameno.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brameno.android.enums.ProductType;

public class Product implements Parcelable, Comparable {

    private String name;

    private String code;

    private double price;

    private double discount;

    private long balanceIncrease;

    private ProductType type;

    private Plan plan;

    private Product(Parcel parcel) {
        this.name = parcel.readString();
        this.code = parcel.readString();
        this.price = parcel.readDouble();
        this.discount = parcel.readDouble();
        this.balanceIncrease = parcel.readLong();
        this.type = ProductType.fromString(parcel.readString());
        this.plan = parcel.readParcelable(Plan.class.getClassLoader());
    }

    /**
     * Uses the plan's name as both name and code and widens its float monthly price to double.
     * Discount and balance increase stay zero.
     */
    public Product(Plan plan) {
        this.name = plan.getName();
        this.code = plan.getName();
        this.price = plan.getMonthlyPrice();
        this.type = ProductType.CURRENT;
        this.plan = plan;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public long getBalanceIncrease() {
        return balanceIncrease;
    }

    public int getIncreaseInGigs() {
        // The divisor is a float, so the long is divided in floating point instead of being
        // truncated, and the result is rounded to whole GiB. For example, 1610612736 bytes is 1.5
        // and rounds to 2, and 500000000 bytes is about 0.47 and rounds to 0.
        return Math.round(balanceIncrease / (1024 * 1024 * 1024f));
    }

    public ProductType getType() {
        return type;
    }

    public Plan getPlan() {
        return plan;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Product && ((Product) o).getCode().equals(this.getCode());
    }

    @Override
    public int hashCode() {
        return getCode() == null ? 0 : getCode().hashCode();
    }

    @Override
    public int compareTo(Object product) {
        // A null or non-Product argument compares as equal (0). Otherwise type order follows the
        // enum's declaration order.
        int compareValue = 0;
        if (product != null && product instanceof Product) {
            compareValue = this.getType().ordinal() - ((Product) product).getType().ordinal();
            if (compareValue == 0) {
                // Cheaper first; 9.50 comes before 9.99.
                compareValue = Double.compare(this.getPrice(), ((Product) product).getPrice());
            }
        }
        return compareValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.getName());
        parcel.writeString(this.getCode());
        parcel.writeDouble(this.getPrice());
        parcel.writeDouble(this.getDiscount());
        parcel.writeLong(this.getBalanceIncrease());
        parcel.writeString(this.getType().toString());
        // The plan is written as a nested Parcelable and read back with Plan's class loader. A
        // null plan is written as null and read back as null.
        parcel.writeParcelable(this.getPlan(), i);
    }

    public static Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel parcel) {
            return new Product(parcel);
        }

        @Override
        public Product[] newArray(int i) {
            return new Product[i];
        }
    };

    @Override
    public String toString() {
        return this.getType() != null ? this.getName() + " " + this.getType().toString() : this.getName();
    }
}
