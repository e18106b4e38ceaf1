package com.alderen.badges;

/**
 * Separate organization and school counts; any int, including negative, is kept as passed.
 */
public class RequirementVideos {

    private int byOrganization;
    private int bySchool;

    /**
     * Both counts start at zero with this constructor.
     */
    public RequirementVideos(){}

    public RequirementVideos(int byOrganization, int bySchool){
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
