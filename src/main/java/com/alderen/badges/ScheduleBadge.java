package com.alderen.badges;

/**
 * Same two-count shape as the Badges sections, but Badges holds no field of this type.
 */
public class ScheduleBadge {


    private int byOrganization;
    private int bySchool;

    /**
     * Both counts default to zero.
     */
    public ScheduleBadge(){}

    public ScheduleBadge(int byOrganization, int bySchool) {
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
