/*
 * Holds one shop item or invoice entry as plain fields and carries it across a Parcel, so lists of
 * them fit in a Bundle. Catalogue fields come from the twelve-argument constructor or from
 * setters. itemCount, invoiceNumber and conFee are filled only by setters, as the history screen
 * does. The Parcel constructor reads fields back in exactly the order writeToParcel writes them,
 * and CREATOR relies on that.
 */
package com.alderen.proshop;

import android.os.Parcel;
import android.os.Parcelable;

public class ProShopItem implements Parcelable{

    private String created_at;
    private String deleted_at;
    private String description;
    private String image_name;
    private String image_url;
    private String organization_id;
    private String price;
    private String quantity;
    private String school_id;
    private String title;
    private String updated_at;
    private String item_id;
    /**
     * Set by the history screen to the number of orders for this item in one invoice; 0 until set.
     */
    private long itemCount;
    private String invoiceNumber;
    /**
     * Convenience fee of the invoice this entry belongs to; 0.0 until set.
     */
    private double conFee;

    public ProShopItem() {
    }

    /**
     * Argument order differs from the field declarations: quantity comes after updated_at, just
     * before item_id, so callers must follow this list. itemCount, invoiceNumber and conFee keep
     * their defaults.
     */
    public ProShopItem(String created_at, String deleted_at, String description, String image_name, String image_url, String organization_id, String price, String school_id, String title, String updated_at, String quantity, String item_id) {
        this.created_at = created_at;
        this.deleted_at = deleted_at;
        this.description = description;
        this.image_name = image_name;
        this.image_url = image_url;
        this.organization_id = organization_id;
        this.price = price;
        this.school_id = school_id;
        this.title = title;
        this.updated_at = updated_at;
        this.quantity = quantity;
        this.item_id = item_id;
    }

    /**
     * Reads fifteen values, twelve strings then a long, a string and a double, in exactly
     * writeToParcel's order. Changing one side alone shifts every later field.
     */
    protected ProShopItem(Parcel in) {
        created_at = in.readString();
        deleted_at = in.readString();
        description = in.readString();
        image_name = in.readString();
        image_url = in.readString();
        organization_id = in.readString();
        price = in.readString();
        quantity = in.readString();
        school_id = in.readString();
        title = in.readString();
        updated_at = in.readString();
        item_id = in.readString();
        itemCount = in.readLong();
        invoiceNumber = in.readString();
        conFee = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(created_at);
        dest.writeString(deleted_at);
        dest.writeString(description);
        dest.writeString(image_name);
        dest.writeString(image_url);
        dest.writeString(organization_id);
        dest.writeString(price);
        dest.writeString(quantity);
        dest.writeString(school_id);
        dest.writeString(title);
        dest.writeString(updated_at);
        dest.writeString(item_id);
        dest.writeLong(itemCount);
        dest.writeString(invoiceNumber);
        dest.writeDouble(conFee);
    }

    /**
     * 0 means no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild items from a Parcel, such as the
     * item_list the history screen puts into a Bundle.
     */
    public static final Creator<ProShopItem> CREATOR = new Creator<ProShopItem>() {
        @Override
        public ProShopItem createFromParcel(Parcel in) {
            return new ProShopItem(in);
        }

        @Override
        public ProShopItem[] newArray(int size) {
            return new ProShopItem[size];
        }
    };

    /**
     * Boxes the primitive field, so it returns 0.0 rather than null when never set.
     */
    public Double getConFee(){return conFee;}

    /**
     * A null argument unboxes into the primitive field and throws NullPointerException.
     */
    public void setConFee(Double conFee){
        this.conFee = conFee;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * Boxes the primitive count, so it returns 0 rather than null when never set.
     */
    public Long getItemCount() {
        return itemCount;
    }

    /**
     * A null argument unboxes into the primitive field and throws NullPointerException.
     */
    public void setItemCount(Long itemCount) {
        this.itemCount = itemCount;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public String getDeletedAt() {
        return deleted_at;
    }

    public void setDeletedAt(String deletedAt) {
        this.deleted_at = deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return image_name;
    }

    public void setImageName(String imageName) {
        this.image_name = imageName;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String imageUrl) {
        this.image_url = imageUrl;
    }

    public String getOrganizationId() {
        return organization_id;
    }

    public void setOrganizationId(String organizationId) {
        this.organization_id = organizationId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSchoolId() {
        return school_id;
    }

    public void setSchoolId(String schoolId) {
        this.school_id = schoolId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updated_at = updatedAt;
    }
}
