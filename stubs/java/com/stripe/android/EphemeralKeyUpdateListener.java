// Stand-in for Stripe's EphemeralKeyUpdateListener (billing service): receives the raw key JSON.
package com.stripe.android;

public interface EphemeralKeyUpdateListener {
    void onKeyUpdate(String rawKey);
}
