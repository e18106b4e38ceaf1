/*
 * Holds one item's text, timestamps, schedule, RSVP count and id, sign-up cost, end date, an
 * editor flag string and a viewType number. It is filled either by the full constructor or by the
 * no-argument constructor plus setters. The header is the exception: it lives in one static field
 * that all instances share.
 */
package com.alderen.model;

public class ItemNewsEvent {

    private String created_at;
    private String description;
    private String organizationId;
    private String schedule;
    private String title;
    private String updated_at;
    private int rsvp;
    /**
     * Static, so the whole class has one header; the last constructor call or setJobHeader call
     * wins for every instance.
     */
    private static String jobHeader;

    private String is_cke_editor;

    private int viewType;
    private String rsvpId;
    /**
     * Stored as a whole-number long; getSignUpCost widens it to double, so 15 comes back as 15.0.
     */
    private long signUpCost;
    private String end_date;


    public ItemNewsEvent() {
    }

    /**
     * Assigns jobHeader to the shared static field, so creating item B with header "Jobs" also
     * changes what getJobHeader reports for item A.
     */
    public ItemNewsEvent(int viewType, String jobHeader, String created_at, String description, String organizationId, String schedule, String title, String updated_at, int rsvp, String rsvpId, long signUpCost, String end_date, String is_cke_editor) {

        this.created_at = created_at;
        this.description = description;
        this.organizationId = organizationId;
        this.schedule = schedule;
        this.title = title;
        this.updated_at = updated_at;
        this.rsvp = rsvp;
        ItemNewsEvent.jobHeader = jobHeader;
        this.viewType = viewType;
        this.rsvpId = rsvpId;
        this.signUpCost = signUpCost;
        this.end_date = end_date;
        this.is_cke_editor = is_cke_editor;

    }

    /**
     * end_date has no setter, so only the full constructor fills it; after the no-argument
     * constructor it stays null.
     */
    public String getEnd_date() {
        return end_date;
    }


    public String getRsvpId() {
        return rsvpId;
    }

    public void setRsvpId(String rsvpId) {
        this.rsvpId = rsvpId;
    }

    public static String getJobHeader() {
        return jobHeader;
    }

    public static void setJobHeader(String jobHeader) {
        ItemNewsEvent.jobHeader = jobHeader;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getRsvp() {
        return rsvp;
    }

    public void setRsvp(int rsvp) {
        this.rsvp = rsvp;
    }

    public double getSignUpCost() {
        return signUpCost;
    }

    public void setSignUpCost(long signUpCost) {
        this.signUpCost = signUpCost;
    }


    /**
     * The flag is a String, not a boolean, and is returned exactly as stored.
     */
    public String getIsCkeEditor() {
        return is_cke_editor;
    }

    public void setIsCkeEditor(String is_cke_editor) {
        this.is_cke_editor = is_cke_editor;
    }
}
