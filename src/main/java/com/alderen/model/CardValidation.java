/*
 * Builds a Stripe Card from a number, expiry month, expiry year and CVC, then runs the card's
 * number and CVC checks.
 */
package com.alderen.model;

import com.stripe.android.model.Card;

public class CardValidation {


    public void onClickSomething(String cardNumber, int exp_month, int exp_year, String cvc) {
        Card card = new Card(cardNumber, exp_month, exp_year, cvc);
        card.validateNumber();
        card.validateCVC();
    }

}
