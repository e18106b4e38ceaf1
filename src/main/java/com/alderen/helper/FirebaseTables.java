/*
 * Holds the string names used for school, organization, content and settings data in one place, so
 * every caller uses the same spelling. Each value is a bare lowercase word or snake_case phrase
 * with no separators, and changing one changes the name that every caller reads and writes.
 */
package com.alderen.helper;

public class FirebaseTables {

    // School
    public static final String SCHOOL = "schools";

    public static final String FILES = "files";
    public static final String FILES_LOGO = "logo";
    public static final String FILES_CLASS_SCHEDULE = "class_schedule";
    public static final String FILES_VIDEO = "video";
    public static final String FILES_HANDBOOK = "handbook";

    public static final String SOCIALS = "socials";

    public static final String CONTACTS = "contacts";


    // Organization
    public static final String ORGANIZATION = "organization";
    public static final String RSVP = "rsvp";
    public static final String SIGN_UP_FORMS = "sign_up_forms";

    // Content
    public static final String NEWS = "news";
    public static final String EVENTS = "events";
    public static final String ANNOUNCEMENTS = "announcements";
    public static final String RESOURCES = "resources";
    public static final String SECTIONS = "sections";
    public static final String FEATURE = "feature";
    public static final String RESOURCES_DATA = "resources_data";

    // Settings
    public static final String FRIEND_SETTINGS = "friend_settings";

}
