// Stand-in for Stripe's CustomerSource (billing service): a saved card source of a customer.
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class CustomerSource {

    /**
     * The id is made at random here, where Stripe's sources carry ids issued by its servers.
     */
    private final String id = "src_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    private final Card card;

    public CustomerSource(Card card) {
        this.card = card;
        card.setId("card_" + id.substring(4));
    }

    public String getId() {
        return id;
    }

    public String getSourceType() {
        return "card";
    }

    public String getTokenizationMethod() {
        return null;
    }

    public Card getStripePaymentSource() {
        return card;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("object", "source");
            json.put("type", "card");
            json.put("card", new JSONObject().put("brand", card.getBrand()).put("last4", card.getLast4())
                    .put("exp_month", card.getExpMonth()).put("exp_year", card.getExpYear()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
