package com.alderen.model;

/**
 * A school of the organization: its database key, its name and whether it is the one picked in
 * the school list.
 */
public class School {

    private String key;
    private String name;
    /**
     * Starts false; this class does not keep only one school checked.
     */
    private boolean checked;

    public School() {
    }

    /**
     * The key stays null until setKey is called.
     */
    public School(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
