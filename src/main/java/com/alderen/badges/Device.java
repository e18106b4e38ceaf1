package com.alderen.badges;

/**
 * Badges and both strings start null; no setter checks its argument, so null can be stored back.
 */
public class Device {

    private Badges badges;

    /**
     * Field name keeps its underscore, which getSchool_id and setSchool_id mirror.
     */
    private String school_id;

    private String platform;

    public Badges getBadges() {
        return badges;
    }

    public void setBadges(Badges badges) {
        this.badges = badges;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
