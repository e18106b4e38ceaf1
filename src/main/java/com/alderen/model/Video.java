/*
 * Describes one video as two kinds of data. The first is metadata: created and updated strings,
 * description, file and image names and URLs, section, title, organization and school ids, a sort
 * order and an isVideoForAll flag. The second is client-side download state that only setters
 * change. A new Video is not downloading, not downloaded offline, has progress 0, no local file
 * path and the granted-permission flag off. Most accessors use camel-case names that differ from
 * the snake_case fields, while getorganization_id, getLocal_file_url and getSchool_id keep the
 * field spelling.
 */
package com.alderen.model;

public class Video {

    private String created_at, description, file_url, filename, image, image_url,
            organization_id, section, title, updated_at, school_id;
    private boolean isVideoForAll;
    private long order;
    /**
     * These download fields and local_file_url are not set by either constructor, so a Video built
     * from metadata always starts with them at their defaults.
     */
    private boolean isDownloadedOffline = false;
    private boolean isDownloading = false;
    private boolean isFromGrantedPermission = false;
    private String local_file_url;
    /**
     * Plain int with no bounds check in its setter, so whatever the caller passes is stored as is.
     */
    private int downloadProgress = 0;

    public Video() {
    }

    /**
     * Parameters run in a different order from the field declarations, with order placed between
     * image_url and organization_id. Eleven of the thirteen are Strings, so swapping two of them
     * still compiles and silently stores values in the wrong fields.
     */
    public Video(String created_at, String description, String file_url, String filename, String image, String image_url, long order, String organization_id, String section, String title, String updated_at, String school_id, boolean isVideoForAll) {
        this.created_at = created_at;
        this.description = description;
        this.file_url = file_url;
        this.filename = filename;
        this.image = image;
        this.image_url = image_url;
        this.order = order;
        this.organization_id = organization_id;
        this.section = section;
        this.title = title;
        this.updated_at = updated_at;
        this.school_id = school_id;
        this.isVideoForAll = isVideoForAll;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isFromGrantedPermission() {
        return isFromGrantedPermission;
    }

    public void setFromGrantedPermission(boolean fromGrantedPermission) {
        isFromGrantedPermission = fromGrantedPermission;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public String getLocal_file_url() {
        return local_file_url;
    }

    public void setLocal_file_url(String local_file_url) {
        this.local_file_url = local_file_url;
    }

    public boolean isDownloadedOffline() {
        return isDownloadedOffline;
    }

    public void setDownloadedOffline(boolean downloadedOffline) {
        isDownloadedOffline = downloadedOffline;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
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
        return filename;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public long getOrder() {
        return order;
    }

    /**
     * Takes an int that is widened into the long field, so an order outside the int range can only
     * be set through the constructor.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public String getorganization_id() {
        return organization_id;
    }

    public void setorganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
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

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public boolean isVideoForAll() {
        return isVideoForAll;
    }

    public void setVideoForAll(boolean videoForAll) {
        isVideoForAll = videoForAll;
    }
}
