/*
 * Pairs an event key with an RSVP key. The two-argument constructor sets both, while the empty one
 * leaves them null for the setters to fill.
 */
package com.alderen.model;

public class MyRsvp {
    private String eventKey;
    private String rsvpKey;

    public MyRsvp() {
    }

    public MyRsvp(String eventKey, String rsvpKey) {
        this.eventKey = eventKey;
        this.rsvpKey = rsvpKey;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getRsvpKey() {
        return rsvpKey;
    }

    public void setRsvpKey(String rsvpKey) {
        this.rsvpKey = rsvpKey;
    }
}
