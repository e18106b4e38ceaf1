/*
 * Holds birthday-booking settings under one id: a description, a pdf value, a price list and two
 * DojoFee objects. For parcelling, writeToParcel writes the three strings, then the list, then
 * both fees as Serializable, and the private Parcel constructor reads them back in that same
 * order.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for birthday bookings. Id, description, pdf, the price list and both DojoFee fields
 * travel through a Parcel.
 */
public class BirthdaySettings implements Parcelable {

    private String id;
    private String description;
    private String pdf;
    /**
     * Starts as an empty ArrayList so that readList in the Parcel constructor has a list to fill;
     * elements are typed only as Object.
     */
    private List<Object> birthdayPrices = new ArrayList<>();
    private DojoFee birthdaySettingFee;
    private DojoFee stripeFee;

    public BirthdaySettings() {

    }

    /**
     * The reads must follow the same order as the writes in writeToParcel: id, description, pdf,
     * list, the two fees.
     */
    private BirthdaySettings(Parcel in) {

        this.id = in.readString();
        this.description = in.readString();
        this.pdf = in.readString();
        // readList appends into the existing list and uses Cost's class loader to rebuild
        // Parcelable elements.
        in.readList(birthdayPrices,Cost.class.getClassLoader());
        // Both fees are Java-serialized, so DojoFee has to be Serializable for writeSerializable
        // to compile; the cast restores the type, and a null fee comes back null.
        this.birthdaySettingFee = (DojoFee) in.readSerializable();
        this.stripeFee = (DojoFee) in.readSerializable();
    }

    public static final Creator<BirthdaySettings> CREATOR = new Creator<BirthdaySettings>() {
        @Override
        public BirthdaySettings createFromParcel(Parcel in) {
            return new BirthdaySettings(in);
        }

        @Override
        public BirthdaySettings[] newArray(int size) {
            return new BirthdaySettings[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in what writeToParcel
     * writes.
     */
    public List getBirthdayPrices() {
        return birthdayPrices;
    }

    public void setBirthdayPrices(List birthdayPrices) {
        this.birthdayPrices = birthdayPrices;
    }

    public DojoFee getBirthdaySettingFee() {
        return birthdaySettingFee;
    }

    public void setBirthdaySettingFee(DojoFee birthdaySettingFee) {
        this.birthdaySettingFee = birthdaySettingFee;
    }

    public DojoFee getStripeFee() {
        return stripeFee;
    }

    public void setStripeFee(DojoFee stripeFee) {
        this.stripeFee = stripeFee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);
        dest.writeString(this.description);
        dest.writeString(this.pdf);
        dest.writeList(birthdayPrices);
        dest.writeSerializable(birthdaySettingFee);
        dest.writeSerializable(stripeFee);
    }
}
