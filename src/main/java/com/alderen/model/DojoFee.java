package com.alderen.model;

/**
 * A fee rule: a flat dollar amount and a percentage, as stored in the fee settings.
 */
public class DojoFee {

    private double amount;
    private double percentage;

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
