/*
 * Holds private-lesson settings under one id: a description, a pdf value, a price list and two
 * DojoFee objects. It writes them to a Parcel as three strings, the list and two Serializable
 * fees, and the private constructor reads them back in the same order.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Private lesson settings. The Parcel carries id, description, pdf, the price list and the fee
 * objects.
 */
public class PrivateLessonSettings implements Parcelable {

    private String id;
    private String description;
    private String pdf;
    /**
     * Starts as an empty ArrayList so that readList has a list to fill; elements are typed only as
     * Object.
     */
    private List<Object> lessonPrices = new ArrayList<>();
    private DojoFee lessonSettingFee;
    private DojoFee stripeFee;

    public PrivateLessonSettings() {

    }

    /**
     * Reads have to follow writeToParcel's order (id, description, pdf, list, then the two fees);
     * a mismatch misreads every later value.
     */
    private PrivateLessonSettings(Parcel in) {

        this.id = in.readString();
        this.description = in.readString();
        this.pdf = in.readString();
        // readList appends into the existing list and uses Cost's class loader for Parcelable
        // elements.
        in.readList(lessonPrices, Cost.class.getClassLoader());
        // The fees are Java-serialized, so DojoFee has to be Serializable; the cast restores the
        // type, and a null fee comes back null.
        this.lessonSettingFee = (DojoFee) in.readSerializable();
        this.stripeFee = (DojoFee) in.readSerializable();
    }

    public static final Creator<PrivateLessonSettings> CREATOR = new Creator<PrivateLessonSettings>() {
        @Override
        public PrivateLessonSettings createFromParcel(Parcel in) {
            return new PrivateLessonSettings(in);
        }

        @Override
        public PrivateLessonSettings[] newArray(int size) {
            return new PrivateLessonSettings[size];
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
     * Returns the live list, not a copy.
     */
    public List getLessonPrices() {
        return lessonPrices;
    }

    public void setLessonPrices(List lessonPrices) {
        this.lessonPrices = lessonPrices;
    }

    public DojoFee getLessonSettingFee() {
        return lessonSettingFee;
    }

    public void setLessonSettingFee(DojoFee lessonSettingFee) {
        this.lessonSettingFee = lessonSettingFee;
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
        dest.writeList(lessonPrices);
        dest.writeSerializable(lessonSettingFee);
        dest.writeSerializable(stripeFee);
    }
}
