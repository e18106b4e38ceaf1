// Stand-in for Stripe's PaymentSession (billing service, answers unpaid): the selected payment
// method is the customer's card, and a customer has none unless a test added one
// (CustomerSession.addTestCard). No selection screen exists; asking for one re-reads the customer.
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Customer;

public class PaymentSession {

    public interface PaymentSessionListener {
        void onCommunicatingStateChanged(boolean isCommunicating);

        void onError(int errorCode, String errorMessage);

        void onPaymentSessionDataChanged(PaymentSessionData data);
    }

    private final Activity activity;
    private final PaymentSessionData data = new PaymentSessionData();
    private PaymentSessionListener listener;

    public PaymentSession(Activity activity) {
        this.activity = activity;
    }

    /** False when no CustomerSession was initialised first, as the real SDK requires one. */
    public boolean init(PaymentSessionListener listener, PaymentSessionConfig config) {
        if (activity == null || !CustomerSession.isInitialized()) {
            return false;
        }
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(this::refresh);
        return true;
    }

    public void presentPaymentMethodSelection() {
        refresh();
    }

    /** No selection screen is ever started, so no activity result belongs to this session. */
    public boolean handlePaymentData(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public PaymentSessionData getPaymentSessionData() {
        return data;
    }

    private void refresh() {
        listener.onCommunicatingStateChanged(true);
        CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(Customer customer) {
                data.selectedPaymentMethodId = customer.getDefaultSource();
                listener.onCommunicatingStateChanged(false);
                listener.onPaymentSessionDataChanged(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onCommunicatingStateChanged(false);
                listener.onError(errorCode, errorMessage);
            }
        });
    }
}
