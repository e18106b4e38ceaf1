package com.alderen.model;

/**
 * One announcement of a school as read from the database; dates are kept as the stored text.
 */
public class Announcement {

    /**
     * Only message, title and updated_at are read back. There are no setters.
     */
    private String created_at, message, organization_id, title, updated_at;

    public Announcement(String created_at, String message, String organization_id, String title, String updated_at) {
        this.created_at = created_at;
        this.message = message;
        this.organization_id = organization_id;
        this.title = title;
        this.updated_at = updated_at;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }
}
