/*
 * Mutable bean holding one student's details, their school and organization ids, and one shop item
 * with its price; each field has a plain getter and setter and there is no other logic.
 */
package com.alderen.model;

/**
 * A pro shop student, also used for one student-on-item row of the cart. It is written to the
 * database as a bean, so every public getter becomes a field named after it (e.g. getSchool_id
 * gives "school_id").
 */
public class ProShopStudent {

    private String studentId;
    private String deviceId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String belt;
    private String gearSize;
    /**
     * Kept in snake case so that getSchool_id maps to the stored field school_id.
     */
    private String school_id;
    private String organization_id;
    private String itemName;
    private String itemDesc;
    private String proShopItemId;
    private double price;

    /**
     * A public no-argument constructor lets bean mapping build an instance and then call the
     * setters when a record is read into this class.
     */
    public ProShopStudent() {
    }

    /**
     * Bean mapping lowercases the first letter after "get": getStudentId maps to studentId.
     */
    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBelt() {
        return belt;
    }

    public void setBelt(String belt) {
        this.belt = belt;
    }

    public String getGearSize() {
        return gearSize;
    }

    public void setGearSize(String gearSize) {
        this.gearSize = gearSize;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    /**
     * Renaming this getter renames the stored field, here organization_id.
     */
    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    /**
     * Maps to proShopItemId, the id of the item this row refers to.
     */
    public String getProShopItemId() {
        return proShopItemId;
    }

    public void setProShopItemId(String proShopItemId) {
        this.proShopItemId = proShopItemId;
    }

    /**
     * A primitive double, so an unset price reads as 0.0 rather than null.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
