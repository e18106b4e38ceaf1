// Stand-in for Stripe's EphemeralKeyUpdateListener (billing service): receives the raw key JSON, or the failure to get it.
package com.stripe.android;

public interface EphemeralKeyUpdateListener {
    void onKeyUpdate(String rawKey);

    void onKeyUpdateFailure(int responseCode, String message);
}
