// Stand-in for Stripe's CustomerSession (billing service, answers unpaid): gets the ephemeral key
// through the app's EphemeralKeyProvider (so the key request reaches the app's backend) and
// retrieves the customer the key names. A customer has no card unless a test adds one.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomerSession {

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage);
    }

    static final String API_VERSION = "2018-02-28";

    private static CustomerSession instance;
    // Cards held per customer id, and cards a test added that the next retrieved customer gets.
    private static final Map<String, List<CustomerSource>> CARDS = new ConcurrentHashMap<>();
    private static final List<CustomerSource> PENDING = new CopyOnWriteArrayList<>();

    private final EphemeralKeyProvider keyProvider;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CustomerRetrievalListener> waiting = new ArrayList<>();
    private String customerId;

    private CustomerSession(EphemeralKeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public static void initCustomerSession(EphemeralKeyProvider keyProvider) {
        instance = new CustomerSession(keyProvider);
    }

    public static CustomerSession getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Attempted to get instance of CustomerSession without initialization.");
        }
        return instance;
    }

    static boolean isInitialized() {
        return instance != null;
    }

    /**
     * TEST HOOK (tests only): the next customer retrieved gets this card as a saved source and
     * keeps it. Returns the source id the app will send as its stripe token.
     */
    public static String addTestCard(Card card) {
        if (!card.validateNumber() || !card.validateCVC()) {
            throw new IllegalArgumentException("invalid card");
        }
        CustomerSource source = new CustomerSource(card);
        PENDING.add(source);
        return source.getId();
    }

    /** For the backend stand-in: whether the customer holds this card, i.e. it can be charged. */
    public static boolean hasCard(String customerId, String sourceId) {
        List<CustomerSource> cards = customerId == null ? null : CARDS.get(customerId);
        return cards != null && new Customer(customerId, cards).getSourceById(sourceId) != null;
    }

    public void retrieveCurrentCustomer(CustomerRetrievalListener listener) {
        waiting.add(listener);
        if (customerId != null) {
            main.post(this::deliver);
        } else {
            main.post(() -> keyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
                @Override
                public void onKeyUpdate(String rawKey) {
                    onKey(rawKey);
                }

                @Override
                public void onKeyUpdateFailure(int responseCode, String message) {
                    // The failure's code and message are dropped and the listener hears 400;
                    // Stripe passes them on to onError.
                    onKey(null);
                }
            }));
        }
    }

    private void onKey(String rawKey) {
        try {
            JSONArray objects = new JSONObject(rawKey).getJSONArray("associated_objects");
            for (int i = 0; i < objects.length(); i++) {
                if ("customer".equals(objects.getJSONObject(i).optString("type"))) {
                    customerId = objects.getJSONObject(i).getString("id");
                }
            }
        } catch (Exception e) {
            customerId = null;
        }
        main.post(this::deliver);
    }

    private void deliver() {
        List<CustomerRetrievalListener> listeners = new ArrayList<>(waiting);
        waiting.clear();
        if (customerId == null) {
            for (CustomerRetrievalListener l : listeners) {
                l.onError(400, "No valid ephemeral key for a customer.");
            }
            return;
        }
        List<CustomerSource> cards = CARDS.computeIfAbsent(customerId, k -> new CopyOnWriteArrayList<>());
        for (CustomerSource source : PENDING) {
            cards.add(source);
            PENDING.remove(source);
        }
        for (CustomerRetrievalListener l : listeners) {
            l.onCustomerRetrieved(new Customer(customerId, cards));
        }
    }
}
