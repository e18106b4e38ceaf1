// Stand-in for Stripe's Customer model (billing service): the customer and its saved card sources.
package com.stripe.android.model;

import java.util.ArrayList;
import java.util.List;

public class Customer {

    private final String id;
    private final List<CustomerSource> sources;

    public Customer(String id, List<CustomerSource> sources) {
        this.id = id;
        this.sources = new ArrayList<>(sources);
    }

    public String getId() {
        return id;
    }

    /** The first saved card, or null when the customer has none. */
    public String getDefaultSource() {
        // Stripe returns the customer's stored default source rather than the first card.
        return sources.isEmpty() ? null : sources.get(0).getId();
    }

    public CustomerSource getSourceById(String sourceId) {
        for (CustomerSource source : sources) {
            if (source.getId().equals(sourceId)) {
                return source;
            }
        }
        return null;
    }
}
