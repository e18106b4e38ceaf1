// Stand-in for Stripe's PaymentSessionData (billing service): the selected payment method, if any.
package com.stripe.android;

public class PaymentSessionData {

    String selectedPaymentMethodId;

    public String getSelectedPaymentMethodId() {
        return selectedPaymentMethodId;
    }

    public boolean isPaymentReadyToCharge() {
        return selectedPaymentMethodId != null;
    }

    public String getPaymentResult() {
        return isPaymentReadyToCharge() ? "success" : "incomplete";
    }

    public long getCartTotal() {
        // Always 0 in this stub; Stripe returns the cart total set on the session.
        return 0;
    }

    // No shipping is ever collected.
    public Object getShippingInformation() {
        return null;
    }

    public Object getShippingMethod() {
        return null;
    }

    public long getShippingTotal() {
        return 0;
    }
}
