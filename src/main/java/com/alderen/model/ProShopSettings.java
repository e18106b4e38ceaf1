/*
 * Holds a price, a dollar amount and a percentage under the stripe names as doubles, and a dollar
 * amount and a percentage under the setting names as longs. All five pass through a Parcel in one
 * fixed order.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProShopSettings implements Parcelable {

    private double price;
    private double stripeDollarAmount;
    private double stripePercentage;
    /**
     * The setting values are longs and hold whole numbers only; a value of 2.5 has to be rounded
     * before it can be passed to setSettingDollarAmount.
     */
    private long settingDollarAmount;
    private long settingPercentage;

    public ProShopSettings() {
    }

    /**
     * Reads three doubles and then two longs, in the same order writeToParcel writes them. Both
     * types take eight bytes, so reading them in another order yields wrong numbers rather than an
     * error.
     */
    protected ProShopSettings(Parcel in) {
        price = in.readDouble();
        stripeDollarAmount = in.readDouble();
        stripePercentage = in.readDouble();
        settingDollarAmount = in.readLong();
        settingPercentage = in.readLong();
    }

    public static final Creator<ProShopSettings> CREATOR = new Creator<ProShopSettings>() {
        @Override
        public ProShopSettings createFromParcel(Parcel in) {
            return new ProShopSettings(in);
        }

        @Override
        public ProShopSettings[] newArray(int size) {
            return new ProShopSettings[size];
        }
    };

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getStripeDollarAmount() {
        return stripeDollarAmount;
    }

    public void setStripeDollarAmount(double stripeDollarAmount) {
        this.stripeDollarAmount = stripeDollarAmount;
    }

    public double getStripePercentage() {
        return stripePercentage;
    }

    public void setStripePercentage(double stripePercentage) {
        this.stripePercentage = stripePercentage;
    }

    public long getSettingDollarAmount() {
        return settingDollarAmount;
    }

    public void setSettingDollarAmount(long settingDollarAmount) {
        this.settingDollarAmount = settingDollarAmount;
    }

    public long getSettingPercentage() {
        return settingPercentage;
    }

    public void setSettingPercentage(long settingPercentage) {
        this.settingPercentage = settingPercentage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeDouble(price);
        dest.writeDouble(stripeDollarAmount);
        dest.writeDouble(stripePercentage);
        dest.writeLong(settingDollarAmount);
        dest.writeLong(settingPercentage);
    }
}
