/*
 * Holds a shop item id, a school id, a date, a nullable convenience fee and a list of ProShopOrder
 * entries. It sends the three strings and the fee through a Parcel in the order the Parcel
 * constructor reads them.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProShopItems implements Parcelable {
    private String itemId;
    private String schoolId;
    /**
     * Boxed Double, so that no fee can be represented as null.
     */
    private Double conFee;
    private String date;
    private List<ProShopOrder> list;

    public ProShopItems() {
    }

    /**
     * Reads in the order itemId, schoolId, date, conFee.
     */
    protected ProShopItems(Parcel in) {
        itemId = in.readString();
        schoolId = in.readString();
        date = in.readString();
        // readValue returns the value with the type tag writeValue recorded, so a fee of 2.5
        // written as a Double comes back as 2.5 and the cast fits.
        conFee = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<ProShopItems> CREATOR = new Creator<ProShopItems>() {
        @Override
        public ProShopItems createFromParcel(Parcel in) {
            return new ProShopItems(in);
        }

        @Override
        public ProShopItems[] newArray(int size) {
            return new ProShopItems[size];
        }
    };

    public Double getConFee() {
        return conFee;
    }

    public void setConFee(Double conFee) {
        this.conFee = conFee;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * The getter and setter names differ: getProShopOrders reads the same field that setList
     * writes.
     */
    public List<ProShopOrder> getProShopOrders() {
        return list;
    }

    public void setList(List<ProShopOrder> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(itemId);
        dest.writeString(schoolId);
        dest.writeString(date);
        // writeValue also carries a fee that was never set (null).
        dest.writeValue(conFee);
    }
}
