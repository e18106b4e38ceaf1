/*
 * Turns one Firebase private-lesson snapshot into an object holding dates, contact details, age,
 * requests, invoice data, a Cost built from the price title and amount, and a convenience fee, and
 * then passes it between Android components as a Parcel. The snapshot constructor reads each child
 * by its key. On the Parcel path, writeToParcel writes all twelve fields in one fixed order and
 * CREATOR reads them back in that order, so a field added in one place has to be added in the
 * other.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

/**
 * Private lesson booking read from a Firebase snapshot. Every field is saved to and read from a
 * Parcel.
 */
public class PrivateLesson implements Parcelable {

    private String primaryDate;
    private String alternateDate;
    private String name;
    private String phone;
    private String email;
    private int age;
    private String requestInstructor;
    private String specialRequest;
    /**
     * Built in the snapshot constructor from price_title and the parsed amount, and parcelled as a
     * nested Parcelable.
     */
    private Cost cost;
    private String invoiceDate;
    private String invoiceNumber;
    private double convenienceFee;

    /**
     * Leaves every field null or zero; CREATOR starts from this and assigns the fields directly.
     */
    public PrivateLesson() {
    }

    /**
     * The snapshot must hold age: getValue returns null for an absent child, and unboxing that
     * null into an int throws NullPointerException. Absent string children simply become null.
     */
    public PrivateLesson(DataSnapshot dataSnapshot) {

        // Amount stays 0.0 unless the stored amount is a Long or a Double.
        double amount = Double.valueOf("0.00");
        String pDate = dataSnapshot.child("primary_date").getValue(String.class);
        String aDate =dataSnapshot.child("alternate_date").getValue(String.class);
        String invDate = dataSnapshot.child("date").getValue(String.class);

        // Firebase gives whole numbers as Long and fractional ones as Double, so both types are
        // checked. Stored 40 becomes 40.0, stored 40.75 stays 40.75, and a missing amount or a
        // string value leaves 0.0.
        if(dataSnapshot.child("amount").getValue() instanceof Long){
            amount = Double.valueOf(dataSnapshot.child("amount").getValue(Long.class));
        }
        else if(dataSnapshot.child("amount").getValue() instanceof Double){
            amount = Double.valueOf(dataSnapshot.child("amount").getValue(Double.class));
        }

        // Setting values
        this.primaryDate = pDate;
        this.alternateDate = aDate;
        // The invoice date is read from the child keyed date.
        this.invoiceDate = invDate;
        this.name = dataSnapshot.child("name").getValue(String.class);
        this.phone = dataSnapshot.child("phone").getValue(String.class);
        this.email = dataSnapshot.child("email").getValue(String.class);
        this.requestInstructor = dataSnapshot.child("request_instructor").getValue(String.class);
        this.specialRequest = dataSnapshot.child("special_request").getValue(String.class);
        this.invoiceNumber = dataSnapshot.child("invoice_number").getValue(String.class);
        this.age = dataSnapshot.child("age").getValue(Integer.class);
        // getValue(Double.class) also reads a whole-number fee (stored as Long); a missing fee is 0.
        Double fee = dataSnapshot.child("convenienceFee").getValue(Double.class);
        this.convenienceFee = fee == null ? 0 : fee;

        // setting prices

        this.cost = new Cost(dataSnapshot.child("price_title").getValue(String.class),
                amount);

    }

    /**
     * Android finds this public static field by name to rebuild a PrivateLesson from a Parcel;
     * newArray only allocates an empty array.
     */
    public static final Creator<PrivateLesson> CREATOR = new Creator<PrivateLesson>() {
        @Override
        public PrivateLesson createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them.
            PrivateLesson privateLesson = new PrivateLesson();
            privateLesson.primaryDate = in.readString();
            privateLesson.alternateDate = in.readString();
            privateLesson.name = in.readString();
            privateLesson.phone = in.readString();
            privateLesson.email = in.readString();
            privateLesson.age = in.readInt();
            privateLesson.requestInstructor = in.readString();
            privateLesson.specialRequest = in.readString();
            // Cost's class loader lets the nested Parcelable be recreated, and a cost written as
            // null comes back as null.
            privateLesson.cost = in.readParcelable(Cost.class.getClassLoader());
            privateLesson.invoiceDate = in.readString();
            privateLesson.invoiceNumber = in.readString();
            privateLesson.convenienceFee = in.readDouble();
            return privateLesson;
        }

        @Override
        public PrivateLesson[] newArray(int size) {
            return new PrivateLesson[size];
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

    public String getRequestInstructor() {
        return requestInstructor;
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
        dest.writeString(requestInstructor);
        dest.writeString(specialRequest);
        dest.writeParcelable(cost, flags);
        dest.writeString(invoiceDate);
        dest.writeString(invoiceNumber);
        dest.writeDouble(convenienceFee);
    }
}
