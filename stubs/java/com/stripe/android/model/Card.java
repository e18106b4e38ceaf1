// Stand-in for Stripe's Card model (billing service): card fields with number (Luhn) and CVC checks.
package com.stripe.android.model;

public class Card {

    private final String number;
    private final String cvc;
    private final Integer expMonth;
    private final Integer expYear;
    private String id;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    public boolean validateCVC() {
        // Any brand passes with three or four digits, unlike Stripe's Card, which wants four for
        // American Express and three for the others.
        return cvc != null && cvc.matches("\\d{3,4}");
    }

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String getBrand() {
        if (number.startsWith("34") || number.startsWith("37")) return "American Express";
        if (number.startsWith("6011") || number.startsWith("65")) return "Discover";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.startsWith("4")) return "Visa";
        return "Unknown";
    }

    String getLast4() {
        return number.substring(number.length() - 4);
    }

    Integer getExpMonth() {
        return expMonth;
    }

    Integer getExpYear() {
        return expYear;
    }
}
