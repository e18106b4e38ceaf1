/*
 * Carries a price title and amount between components through a Parcel; writeToParcel and the
 * private Parcel constructor must use the same field order.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A price option: its title and amount. It is written into and read back from a Parcel in the
 * order title, amount.
 */
public class Cost implements Parcelable {

    private String priceTitle;
    private double amount;

    public Cost() {
    }

    public Cost(String priceTitle, double amount) {
        this.priceTitle = priceTitle;
        this.amount = amount;
    }

    /**
     * Reads in the order writeToParcel writes, string then double; changing one order without the
     * other mixes up the values.
     */
    private Cost(Parcel in) {
        this.priceTitle = in.readString();
        this.amount = in.readDouble();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a Cost from a Parcel, singly or as
     * an array.
     */
    public static final Creator<Cost> CREATOR = new Creator<Cost>() {
        @Override
        public Cost createFromParcel(Parcel in) {
            return new Cost(in);
        }

        @Override
        public Cost[] newArray(int size) {
            return new Cost[size];
        }
    };

    public String getPriceTitle() {
        return priceTitle;
    }

    public void setPriceTitle(String priceTitle) {
        this.priceTitle = priceTitle;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        // 0 because no field here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.priceTitle);
        dest.writeDouble(this.amount);
    }
}
