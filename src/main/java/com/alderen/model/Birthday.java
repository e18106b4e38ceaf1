/*
 * Turns one Firebase booking snapshot into a Birthday holding dates, contact details, age, guest
 * count, requests, invoice data, a Cost built from the price title and amount, and a convenience
 * fee, and then carries that object between Android components as a Parcel. The snapshot
 * constructor reads each child by its key. On the Parcel path, writeToParcel writes all thirteen
 * fields in one fixed order and CREATOR reads them back in that same order, so a new field has to
 * be added to both places together.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

/**
 * Booking record built from a Firebase snapshot. It implements Parcelable: every field is written
 * to the parcel and restored from it.
 */
public class Birthday implements Parcelable {

    private String primaryDate;
    private String alternateDate;
    private String name;
    private String phone;
    private String email;
    private int age;
    private int numberOfGuest;
    private String requestInstructor;
    private String specialRequest;
    /**
     * Built in the snapshot constructor from the price_title child and the parsed amount, and
     * parcelled as a nested Parcelable.
     */
    private Cost cost;
    private String invoiceDate;
    private String invoiceNumber;
    private double convenienceFee;

    /**
     * Leaves every field null or zero; CREATOR starts from this and then assigns the fields
     * directly.
     */
    public Birthday() {
    }

    /**
     * The snapshot must hold age and number_of_guest: getValue returns null for an absent child,
     * and unboxing that null into an int throws NullPointerException. Absent string children
     * simply become null.
     */
    public Birthday(DataSnapshot dataSnapshot) {

        // Amount starts at 0.0 and is replaced only when the stored amount is a Long or a Double.
        double amount = Double.valueOf("0.00");
        String pDate = dataSnapshot.child("primary_date").getValue(String.class);
        String aDate =dataSnapshot.child("alternate_date").getValue(String.class);
        String invDate = dataSnapshot.child("date").getValue(String.class);

        // Firebase returns whole numbers as Long and fractional ones as Double, so both types are
        // checked. Stored 25 becomes 25.0, stored 25.5 stays 25.5, and a missing amount or a
        // string such as "25" leaves 0.0.
        if(dataSnapshot.child("amount").getValue() instanceof Long){
            amount = Double.valueOf(dataSnapshot.child("amount").getValue(Long.class));
        }
        else if(dataSnapshot.child("amount").getValue() instanceof Double){
            amount = Double.valueOf(dataSnapshot.child("amount").getValue(Double.class));
        }

        // Setting values
        this.primaryDate = pDate;
        this.alternateDate = aDate;
        this.name = dataSnapshot.child("name").getValue(String.class);
        this.phone = dataSnapshot.child("phone").getValue(String.class);
        this.email = dataSnapshot.child("email").getValue(String.class);
        this.requestInstructor = dataSnapshot.child("request_instructor").getValue(String.class);
        this.specialRequest = dataSnapshot.child("special_request").getValue(String.class);
        // The invoice date is read from the child keyed date.
        this.invoiceDate = invDate;
        this.invoiceNumber = dataSnapshot.child("invoice_number").getValue(String.class);
        this.age = dataSnapshot.child("age").getValue(Integer.class);
        this.numberOfGuest = dataSnapshot.child("number_of_guest").getValue(Integer.class);
        // getValue(Double.class) also reads a whole-number fee (stored as Long); a missing fee is 0.
        Double fee = dataSnapshot.child("convenienceFee").getValue(Double.class);
        this.convenienceFee = fee == null ? 0 : fee;

        // setting prices

        this.cost = new Cost(dataSnapshot.child("price_title").getValue(String.class),
                amount);

    }

    /**
     * Android looks up this public static field by name to rebuild a Birthday from a Parcel;
     * newArray only allocates an empty array of the asked size.
     */
    public static final Creator<Birthday> CREATOR = new Creator<Birthday>() {
        @Override
        public Birthday createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them.
            Birthday birthday = new Birthday();
            birthday.primaryDate = in.readString();
            birthday.alternateDate = in.readString();
            birthday.name = in.readString();
            birthday.phone = in.readString();
            birthday.email = in.readString();
            birthday.age = in.readInt();
            birthday.numberOfGuest = in.readInt();
            birthday.requestInstructor = in.readString();
            birthday.specialRequest = in.readString();
            // Cost's class loader lets the nested Parcelable be recreated, and a cost written as
            // null comes back as null.
            birthday.cost = in.readParcelable(Cost.class.getClassLoader());
            birthday.invoiceDate = in.readString();
            birthday.invoiceNumber = in.readString();
            birthday.convenienceFee = in.readDouble();
            return birthday;
        }

        @Override
        public Birthday[] newArray(int size) {
            return new Birthday[size];
        }
    };

    public Cost getCost() {
        return cost;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public String getPrimaryDate() {
        return primaryDate;
    }

    public void setPrimaryDate(String primaryDate) {
        this.primaryDate = primaryDate;
    }

    public String getAlternateDate() {
        return alternateDate;
    }

    public void setAlternateDate(String alternateDate) {
        this.alternateDate = alternateDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public String getRequestInstructor() {
        return requestInstructor;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public double getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(double convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public void setRequestInstructor(String requestInstructor) {
        this.requestInstructor = requestInstructor;
    }

    public String getSpecialRequest() {
        return specialRequest;
    }

    public void setSpecialRequest(String specialRequest) {
        this.specialRequest = specialRequest;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryDate);
        dest.writeString(alternateDate);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(age);
        dest.writeInt(numberOfGuest);
        dest.writeString(requestInstructor);
        dest.writeString(specialRequest);
        dest.writeParcelable(cost, flags);
        dest.writeString(invoiceDate);
        dest.writeString(invoiceNumber);
        dest.writeDouble(convenienceFee);
    }
}
