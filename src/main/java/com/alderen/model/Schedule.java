/*
 * Holds one class schedule entry as plain strings: when it was created and updated, a description,
 * the file's URL and name, the owning organization and a title. It has an empty constructor, an
 * all-fields constructor, getters for five fields and setters for four.
 */
package com.alderen.model;

/**
 * A class schedule file of a school. The file URL holds either the remote address or the path of
 * the cached copy.
 */
public class Schedule {

    /**
     * All seven fields are strings, so the timestamps keep whatever text form they arrive in.
     */
    private String created_at, description, file_url, file_name, organization_id, title, updated_at;

    /**
     * Leaves every field null until the setters fill them.
     */
    public Schedule() {
    }

    /**
     * Arguments follow the order of the field declaration, creation time first and update time
     * last.
     */
    public Schedule(String created_at, String description, String file_url, String file_name, String organization_id, String title, String updated_at) {
        this.created_at = created_at;
        this.description = description;
        this.file_url = file_url;
        this.file_name = file_name;
        this.organization_id = organization_id;
        this.title = title;
        this.updated_at = updated_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileUrl() {
        return file_url;
    }

    public void setFileUrl(String file_url) {
        this.file_url = file_url;
    }

    public String getFileName() {
        return file_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }
}
