package com.alderen.model;

/**
 * Invitation texts (HTML) of a school or organization: the intro shown above the form and the
 * body of the invitation.
 */
public class InviteSettings {

    private String intro;
    private String body;

    /**
     * Fields stay null until set, so callers must allow a missing intro or body.
     */
    public InviteSettings() {
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
