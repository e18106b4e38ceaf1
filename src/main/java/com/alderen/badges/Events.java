package com.alderen.badges;

/**
 * Two unrelated counts, stored as given with no range check; zero is the default.
 */
public class Events {

    private int byOrganization;
    private int bySchool;

    /**
     * Leaves both counts at zero.
     */
    public Events(){}

    public Events(int byOrganization, int bySchool){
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
