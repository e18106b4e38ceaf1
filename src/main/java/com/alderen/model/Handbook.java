/*
 * Holds one material record as seven strings and exposes five of them through getters.
 */
package com.alderen.model;

/**
 * A school material (handbook) file; the key is the record's database key and names the file.
 */
public class Handbook {

    private String key, created_at, file_url, file_name, organization_id, title, updated_at;

    /**
     * All parameters are strings, so the argument order must match this list; a swap still
     * compiles.
     */
    public Handbook(String key, String created_at, String file_url, String file_name, String organization_id, String title, String updated_at) {
        this.key = key;
        this.created_at = created_at;
        this.file_url = file_url;
        this.file_name = file_name;
        this.organization_id = organization_id;
        this.title = title;
        this.updated_at = updated_at;
    }

    /**
     * Returns the key field, the first constructor argument.
     */
    public String getFileKey() {
        return key;
    }

    public String getFileUrl() {
        return file_url;
    }

    public String getFileName() {
        return file_name;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }
}
