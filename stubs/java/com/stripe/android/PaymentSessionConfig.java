// Stand-in for Stripe's PaymentSessionConfig (billing service): no options are used by the app.
package com.stripe.android;

public class PaymentSessionConfig {

    public static class Builder {
        public PaymentSessionConfig build() {
            return new PaymentSessionConfig();
        }
    }
}
