package com.alderen.badges;

/**
 * Organization and school counts are stored separately and never combined or validated here.
 */
public class StudentHandbook {


    private int byOrganization;
    private int bySchool;

    /**
     * Without arguments both counts stay zero.
     */
    public StudentHandbook(){}

    public StudentHandbook(int byOrganization, int bySchool){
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
