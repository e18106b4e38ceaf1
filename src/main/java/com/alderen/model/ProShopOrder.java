package com.alderen.model;

/**
 * One student's line in a shop order: the chosen size and student id sent with the order, and the
 * item title shown in the order history.
 */
public class ProShopOrder {

    /**
     * No constructor sets these, so each field is null until its setter runs.
     */
    private String size;
    private String studentId;
    private String title;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
