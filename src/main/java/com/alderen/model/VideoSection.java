/*
 * Groups videos under one section for the bignerdranch expandable RecyclerView library, acting as
 * a parent row that carries section metadata and a child key, with its children in videoList.
 * getChildItemList, which the library calls, and getChildObjectList return the same list
 * reference. setChildObjectList replaces that reference for both.
 */
package com.alderen.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class VideoSection implements ParentListItem {

    private String created_at, organization_id, section, updated_at, childKey;
    private long order;
    /**
     * Typed as List<Object>, so it can hold Video or any other child type.
     */
    private List<Object> videoList;

    public VideoSection() {
    }

    public VideoSection(String childKey, String created_at, long order, String organization_id, String section, String updated_at, List<Object> videoList) {
        this.childKey = childKey;
        this.created_at = created_at;
        this.order = order;
        this.organization_id = organization_id;
        this.section = section;
        this.updated_at = updated_at;
        this.videoList = videoList;
    }

    /**
     * Returns the same list as getChildItemList, but typed as List<Object> so callers can add
     * elements, which a List<?> reference would not allow.
     */
    public List<Object> getChildObjectList() {
        return videoList;
    }

    @Override
    public List<?> getChildItemList() {
        return videoList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Returning false makes every section start collapsed, and the library shows its children
        // only once the parent is expanded.
        return false;
    }

    public void setChildObjectList(List<Object> videoList) {
        this.videoList = videoList;
    }

    public String getChildKey() {
        return childKey;
    }

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
