package com.alderen.badges;

public class Badges {

    /**
     * Any of these sections stays null until its setter runs; callers must check before reading
     * counts.
     */
    private Announcement announcements;

    private ClassSchedule classSchedule;

    private ContactUs contactUs;

    private Events events;

    private RequirementVideos requirementVideos;

    private StudentHandbook studentHandbook;

    public Announcement getAnnouncements() {
        return announcements;
    }

    /**
     * Same effect as setAnnouncements; either name replaces the single stored Announcement, so the
     * last call wins.
     */
    public void setAnnouncement(Announcement announcements) {
        this.announcements = announcements;
    }

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    /**
     * Both announcement setters write one field, and getAnnouncements reads it whichever setter
     * was used.
     */
    public void setAnnouncements(Announcement announcements) {
        this.announcements = announcements;
    }

    public ClassSchedule getClassSchedule() {
        return classSchedule;
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }

    public ContactUs getContactUs() {
        return contactUs;
    }

    public void setContactUs(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    public RequirementVideos getRequirementVideos() {
        return requirementVideos;
    }

    public void setRequirementVideos(RequirementVideos requirementVideos) {
        this.requirementVideos = requirementVideos;
    }

    public StudentHandbook getStudentHandbook() {
        return studentHandbook;
    }

    public void setStudentHandbook(StudentHandbook studentHandbook) {
        this.studentHandbook = studentHandbook;
    }
}
