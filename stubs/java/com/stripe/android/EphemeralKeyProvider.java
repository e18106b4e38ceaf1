// Stand-in for Stripe's EphemeralKeyProvider (billing service): the app supplies the customer's key.
package com.stripe.android;

public interface EphemeralKeyProvider {
    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
