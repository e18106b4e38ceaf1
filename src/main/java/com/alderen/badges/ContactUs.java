package com.alderen.badges;

/**
 * Keeps the organization count and the school count apart; no validation, so any int value is
 * stored.
 */
public class ContactUs {
    private int byOrganization;
    private int bySchool;

    /**
     * Both counts default to zero here.
     */
    public ContactUs(){}

    public ContactUs(int byOrganization, int bySchool){
        this.byOrganization = byOrganization;
        this.bySchool = bySchool;
    }

    public int getByOrganization() {
        return byOrganization;
    }

    public void setByOrganization(int byOrganization) {
        this.byOrganization = byOrganization;
    }

    public int getBySchool() {
        return bySchool;
    }

    public void setBySchool(int bySchool) {
        this.bySchool = bySchool;
    }
}
