/*
 * Holds one receipt's details (school and event names, date, invoice, per-person amount, attendee
 * names, a list of KarateMan entries, a convenience fee and a transfer amount) and flattens them
 * into an Android Parcel so a Receipt can be passed between components. Setters keep the
 * references they are given, so a list passed in stays shared with the caller. writeToParcel and
 * CREATOR must handle the same fields in the same order, because the Parcel stores no field names
 * and any mismatch shifts every later value.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Receipt implements Parcelable {

    private String receiptEventSchool;
    private String receiptDate;
    private String receiptInvoice;
    private String receiptEventName;
    private double receiptAmountPerPerson;
    private List<String> receiptAttendeeName;
    private List<KarateMan> persons;


    private double convenienceFee;
    /**
     * Kept as a whole number, unlike the two double amounts, and written and read with writeLong
     * and readLong to match.
     */
    private long transferAmount;

    public long getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(long transferAmount) {
        this.transferAmount = transferAmount;
    }

    public List<KarateMan> getPersons() {
        return persons;
    }

    public void setPersons(List<KarateMan> persons) {
        this.persons = persons;
    }

    public String getReceiptEventSchool() {
        return receiptEventSchool;
    }

    public void setReceiptEventSchool(String receiptEventSchool) {
        this.receiptEventSchool = receiptEventSchool;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public String getReceiptInvoice() {
        return receiptInvoice;
    }

    public void setReceiptInvoice(String receiptInvoice) {
        this.receiptInvoice = receiptInvoice;
    }

    public String getReceiptEventName() {
        return receiptEventName;
    }

    public void setReceiptEventName(String receiptEventName) {
        this.receiptEventName = receiptEventName;
    }

    public double getReceiptAmountPerPerson() {
        return receiptAmountPerPerson;
    }

    public void setReceiptAmountPerPerson(double receiptAmountPerPerson) {
        this.receiptAmountPerPerson = receiptAmountPerPerson;
    }

    public List<String> getReceiptAttendeeName() {
        return receiptAttendeeName;
    }

    public void setReceiptAttendeeName(List<String> receiptAttendeeName) {
        this.receiptAttendeeName = receiptAttendeeName;
    }

    public double getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(double convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    @Override
    public int describeContents() {
        // No flag bits are set, meaning the flattened receipt carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(receiptEventSchool);
        parcel.writeString(receiptDate);
        parcel.writeString(receiptInvoice);
        parcel.writeString(receiptEventName);
        parcel.writeDouble(receiptAmountPerPerson);
        parcel.writeStringList(receiptAttendeeName);
        // writeTypedList requires KarateMan to be Parcelable, and the list is rebuilt on the other
        // side through KarateMan.CREATOR.
        parcel.writeTypedList(persons);
        parcel.writeDouble(convenienceFee);
        parcel.writeLong(transferAmount);


    }


    public static final Parcelable.Creator<Receipt> CREATOR
            = new Parcelable.Creator<Receipt>() {
        // Reads the fields back in the order and types writeToParcel wrote them.
        public Receipt createFromParcel(Parcel in) {
            Receipt receipt = new Receipt();
            receipt.receiptEventSchool = in.readString();
            receipt.receiptDate = in.readString();
            receipt.receiptInvoice = in.readString();
            receipt.receiptEventName = in.readString();
            receipt.receiptAmountPerPerson = in.readDouble();
            receipt.receiptAttendeeName = in.createStringArrayList();
            receipt.persons = in.createTypedArrayList(KarateMan.CREATOR);
            receipt.convenienceFee = in.readDouble();
            receipt.transferAmount = in.readLong();
            return receipt;
        }

        // Gives Parcel a typed array of the requested size, and every slot starts as null.
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };


}
