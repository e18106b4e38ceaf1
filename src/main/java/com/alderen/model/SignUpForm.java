package com.alderen.model;

/**
 * One question of an event's sign-up form: its key, its place in the form, its text, its input
 * type (e.g. "date", "formatted_int") and its format.
 */
public class SignUpForm {

    private String key;
    /**
     * The question's place in the form, held as a long.
     */
    private long order;
    private String question;
    private String type;
    private String format;

    /**
     * There are no setters, so a question cannot change after it is built.
     */
    public SignUpForm(String key, long order, String question, String type, String format) {
        this.key = key;
        this.order = order;
        this.question = question;
        this.type = type;
        this.format = format;
    }

    public String getKey() {
        return key;
    }

    public long getOrder() {
        return order;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }
}
