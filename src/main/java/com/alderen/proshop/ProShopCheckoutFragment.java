/*
 * Takes the cart total and fee from the arguments, makes sure a saved payment customer exists,
 * lets the user pick a card, then places the order and opens the receipt. When no customer id is
 * saved, one is requested on a background thread and saved before the payment session is set up,
 * because the key provider is built with that id. Picking a card sets customerId, stripeToken and
 * isCardDetected, and placing an order needs all three. The order is posted through
 * ProShopService. Its callbacks move to the main thread, where a success stores the invoice,
 * builds the receipt lines from the cart read beforehand and deletes those cart rows.
 */
package com.alderen.proshop;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.ProShopStudent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for the cart: email, the card chosen through the payment session, then ProShopService posts
 * the order. On success the invoice is kept for the history, the cart is emptied and the receipt
 * is shown. The "con_fee" and "total" arguments come from the cart.
 */
public class ProShopCheckoutFragment extends Fragment implements View.OnClickListener {

    /**
     * The email field is prefilled from the address saved by the last successful order.
     */
    private EditText etEmail;
    private TextView tvPaymentCard;
    private Dialog genericDialog;
    private PrefManager preferences;

    /**
     * Built in onViewCreated, but init only runs once a customer id is known.
     */
    private PaymentSession mPaymentSession;
    /**
     * Holds the result of init. While it is false, taps on the card row do nothing.
     */
    private boolean paymentSessionInitialized;
    /**
     * True only after the retrieved customer has the selected source, so stale picks cannot place
     * an order.
     */
    private boolean isCardDetected = false;
    /**
     * Starts from preferences, may be replaced by a newly requested id, and is replaced again by
     * the retrieved customer's id after each card pick.
     */
    private String customerId;
    /**
     * The selected source's id. It is sent with the order only while isCardDetected is true.
     */
    private String stripeToken;
    /**
     * Kept only so it can be passed on to the receipt screen.
     */
    private double conFee;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_shop_checkout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = PrefManager.getInstance(ProShopActivity.getInstance());
        // Bundle.getDouble gives 0.0 when the cart did not pass "con_fee".
        conFee = getArguments().getDouble("con_fee");

        etEmail = view.findViewById(R.id.et_email);
        tvPaymentCard = view.findViewById(R.id.tv_payment_card);
        TextView tvTotal = view.findViewById(R.id.tv_total);
        // Two decimals, so a total of 12.5 shows as "$12.50".
        tvTotal.setText("$" + String.format("%.2f", getArguments().getDouble("total")));
        view.findViewById(R.id.ll_credit_card).setOnClickListener(this);
        view.findViewById(R.id.tv_place_order).setOnClickListener(this);

        if (preferences.contains("email")) {
            etEmail.setText(preferences.getString("email"));
        }

        // The session object is created right away so onActivityResult always has one to forward
        // to, even before init runs.
        mPaymentSession = new PaymentSession(ProShopActivity.getInstance());
        // The key provider needs a customer, so one is created first when none is saved yet.
        customerId = preferences.getString("com.alderen.jjTKD.SAVED_CUSTOMER_ID");
        // TextUtils.isEmpty treats a missing (null) id and an empty one alike, and both trigger a
        // new customer request.
        if (TextUtils.isEmpty(customerId)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return requestCustomerId();
                }

                @Override
                protected void onPostExecute(String id) {
                    // The request failed or did not report success. The session is left
                    // uninitialized, so the card row stays inert until the screen is opened again.
                    if (id == null) {
                        showDialog("Something went wrong. Please try again.");
                        return;
                    }
                    customerId = id;
                    // Saving the id lets later visits skip the request and go straight to
                    // setupPaymentSession.
                    preferences.save("com.alderen.jjTKD.SAVED_CUSTOMER_ID", id);
                    setupPaymentSession();
                }
            }.execute();
        } else {
            setupPaymentSession();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card picker reports back through the activity result. The payment session reads it
        // and then calls onPaymentSessionDataChanged.
        mPaymentSession.handlePaymentData(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_credit_card:
                if (paymentSessionInitialized) {
                    mPaymentSession.presentPaymentMethodSelection();
                }
                break;
            case R.id.tv_place_order:
                // The checks run in order: the email is present, the email is well formed, then a
                // card is confirmed. Only the first failing check is reported.
                String email = etEmail.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    etEmail.setError("Email is required.");
                    etEmail.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError("Invalid email.");
                    etEmail.requestFocus();
                } else if (isCardDetected) {
                    placeOrder(email);
                } else {
                    showDialog(getString(R.string.select_payment_method));
                }
                break;
        }
    }

    private void setupPaymentSession() {
        // Must run before mPaymentSession.init, since the session gets its customer data through
        // this customer session. The listener only reacts when the key response is null.
        CustomerSession.initCustomerSession(new ServiceEphemeralKeyProvider(ProShopActivity.getInstance(), customerId,
                new ServiceEphemeralKeyProvider.ServiceProgressListener() {
                    @Override
                    public void onStringResponse(String string) {
                        if (string == null) {
                            showDialog("Something went wrong. Please try again.");
                        }
                    }
                }));

        paymentSessionInitialized = mPaymentSession.init(new PaymentSession.PaymentSessionListener() {
            @Override
            public void onCommunicatingStateChanged(boolean isCommunicating) {
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMessage) {
                // Session errors are only printed; no dialog is shown to the user.
                System.out.println("PAYMENT SESSION ERROR: " + errorMessage);
            }

            @Override
            public void onPaymentSessionDataChanged(@NonNull PaymentSessionData data) {
                // Copied into a final local so the retrieval callback below can use it.
                final String selectedPaymentMethodId = data.getSelectedPaymentMethodId();
                CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                    @Override
                    public void onCustomerRetrieved(@NonNull Customer customer) {
                        // The card counts only when the selected id is one of the customer's
                        // sources; its id is the token sent with the order.
                        CustomerSource source = customer.getSourceById(selectedPaymentMethodId);
                        // A selected id that is not one of the customer's sources clears the flag.
                        // stripeToken keeps its old value but is not used while the flag is false.
                        isCardDetected = source != null;
                        if (isCardDetected) {
                            stripeToken = source.getId();
                            // The id of the customer that actually holds the card replaces the
                            // saved one for this order.
                            customerId = customer.getId();
                            try {
                                // A JSONException here leaves the row text unchanged, but the card
                                // still counts as selected.
                                JSONObject card = source.toJson().getJSONObject("card");
                                tvPaymentCard.setText(card.getString("brand") + " " + card.getString("last4"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable String errorMessage) {
                        showDialog(errorMessage);
                    }
                });
            }
        }, new PaymentSessionConfig.Builder().build());
    }

    /**
     * The cart is read before the order is posted, because it is emptied once the order succeeds
     * and the receipt is built from it. ProShopService answers on a background thread.
     */
    private void placeOrder(final String email) {
        // Uses the same preference key the cart used, so the rows read here match the cart just
        // shown.
        final String schoolId = preferences.getString("com.alderen.jjTKD.SAVED_SCHOOL");
        final List<ProShopStudent> cart = AppController.getInstance().getDbAccess()
                .getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), schoolId);
        // The dialog is dismissed in both onSuccess and onFailed, so it never outlives the
        // request.
        final ProgressDialogFragment progress = ProgressDialogFragment.newInstance(R.string.please_wait);
        progress.show(getFragmentManager(), "progress");

        new ProShopService(customerId, stripeToken, email, schoolId, new ProShopService.OnProShopRequest() {
            @Override
            public void onRequesting(boolean isRequesting) {
            }

            @Override
            public void onSuccess(final String invNumber) {
                // The database write, the dialog dismissal and the fragment switch are moved onto
                // the main thread.
                ProShopActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        preferences.save("email", email);
                        // Kept as "<table>/<number>", the form the history reads back.
                        AppController.getInstance().getDbAccess().storeInvoiceNumber(invNumber);
                        // For "t/1042" the receipt gets "1042". A number with no "/" is kept
                        // whole, because lastIndexOf returns -1 and substring(0) is the full
                        // string.
                        showReceipt(invNumber.substring(invNumber.lastIndexOf("/") + 1), cart, schoolId);
                    }
                });
            }

            @Override
            public void onFailed(final String message) {
                ProShopActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // A null failure message falls back to the generic text.
                        showDialog(message != null ? message : "Something went wrong. Please try again.");
                    }
                });
            }
        });
    }

    /**
     * One receipt line per item, its count being the students ordered on it; then the cart rows of
     * those items are deleted.
     */
    private void showReceipt(String invoiceNumber, List<ProShopStudent> cart, String schoolId) {
        // Groups the cart rows, one row per student, into one line per item id, keeping the order
        // in which each item first appears.
        ArrayList<ProShopItem> itemList = new ArrayList<>();
        for (ProShopStudent student : cart) {
            ProShopItem line = null;
            // Finds the line for this item id. Each id is added at most once, so at most one line
            // can match.
            for (ProShopItem item : itemList) {
                if (item.getItem_id().equals(student.getProShopItemId())) {
                    line = item;
                }
            }
            if (line == null) {
                line = new ProShopItem();
                line.setItem_id(student.getProShopItemId());
                line.setTitle(student.getItemName());
                line.setDescription(student.getItemDesc());
                // The price and texts come from the first row seen for the item; later rows of the
                // same item only raise the count.
                line.setPrice(String.valueOf(student.getPrice()));
                // Starts at zero because the increment below runs for new and existing lines
                // alike. Three students on one item give a count of 3.
                line.setItemCount(0L);
                itemList.add(line);
            }
            line.setItemCount(line.getItemCount() + 1);
        }
        // Deletes the cart rows for each ordered item in this school, once per item id.
        for (ProShopItem item : itemList) {
            AppController.getInstance().getDbAccess().deleteAllProShopItemWithStudents(schoolId, item.getItem_id());
        }

        Bundle args = new Bundle();
        args.putString("inv_number", invoiceNumber);
        args.putParcelableArrayList("item_list", itemList);
        // The receipt date is the device's local time when the receipt opens, not a time returned
        // by the order.
        args.putString("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        args.putDouble("con_fee", conFee);
        ProShopActivity.getInstance()._proShopManager.switchTo(ProShopReceiptDetailFragment.class, args, 0, 0);
    }

    /**
     * Runs on the AsyncTask's background thread and blocks on the HTTP call. It returns null for a
     * non-2xx reply, a success field other than "true", or any IO or JSON error.
     */
    private String requestCustomerId() {
        Request request = new Request.Builder()
                .url("https://admin-prod.example/api/create-stripe-customer")
                .post(new FormBody.Builder().build())
                .build();
        try {
            Response response = AppController.getInstance().getMyHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject obj = new JSONObject(response.body().string());
                if (obj.getString("success").equals("true")) {
                    return obj.getString("customerId");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showDialog(String message) {
        // Each call replaces genericDialog, so the dismiss button always closes the most recently
        // shown dialog.
        genericDialog = Commons.getMessageDialog(ProShopActivity.getInstance(), message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }
}
