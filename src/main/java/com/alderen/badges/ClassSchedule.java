package com.alderen.badges;

/**
 * Two separate counts, one per source; the class neither adds them nor rejects negative values.
 */
public class ClassSchedule {

    private int byOrganization;
    private int bySchool;

    /**
     * Both counts start at zero when built without arguments.
     */
    public ClassSchedule(){}

    public ClassSchedule(int byOrganization, int bySchool){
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
