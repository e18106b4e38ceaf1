package com.alderen.badges;

/**
 * Holds two independent counts, one per source; nothing here links or bounds them, so negatives
 * and overflow pass through unchecked.
 */
public class Announcement {

    private int byOrganization;
    private int bySchool;

    /**
     * No-arg constructor leaves both counts at zero, the default for int fields.
     */
    public Announcement(){}

    public Announcement(int byOrganization, int bySchool){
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
