package com.alderen.model;

import java.io.Serializable;

/**
 * A fee rule: a flat dollar amount and a percentage, as stored in the fee settings. Serializable
 * so that the settings that hold it can write it into a Parcel.
 */
public class DojoFee implements Serializable {

    private double amount;
    private double percentage;

    /**
     * Both arguments are doubles, so swapping amount and percentage compiles unnoticed.
     */
    public DojoFee(double amount, double percentage) {
        this.amount = amount;
        this.percentage = percentage;
    }

    public double getAmount() {
        return amount;
    }

    public double getPercentage() {
        return percentage;
    }
}
