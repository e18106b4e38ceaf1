/*
 * Holds one contact record passed to the constructor as fifteen strings; getters expose eight of
 * them.
 */
package com.alderen.model;

/**
 * A contact record of a school or of the organization. Latitude and longitude stay as the stored
 * text (empty when the record has none).
 */
public class Contact {

    /**
     * Fields without a getter (key, address_second, city, created_at, organization_id, updated_at,
     * school_id) are only stored.
     */
    private String key, address, address_second, city, created_at, email, latitude, longitude,
            location, organization_id, phone, state, updated_at, zip, school_id;

    /**
     * Every parameter is a String, so callers must keep this exact order: swapping two arguments,
     * say latitude and longitude, still compiles and silently stores each in the other's field.
     */
    public Contact(String key, String address, String address_second, String city, String created_at, String email, String latitude, String longitude, String location, String organization_id, String phone, String state, String updated_at, String zip, String school_id) {
        this.key = key;
        this.address = address;
        this.address_second = address_second;
        this.city = city;
        this.created_at = created_at;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.organization_id = organization_id;
        this.phone = phone;
        this.state = state;
        this.updated_at = updated_at;
        this.zip = zip;
        this.school_id = school_id;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Text, not a number; a caller has to parse it and handle the empty value.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }
}
