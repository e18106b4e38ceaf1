/*
 * Runs the checkout step of an event sign-up: it shows the sub total passed in its arguments,
 * computes a convenience fee and total from two live database settings, lets the user pick a saved
 * card through a Stripe payment session, and submits the sign-up. The Stripe customer session gets
 * its ephemeral keys from backend POSTs run on background tasks: one creates a customer when no id
 * is stored, and one fetches a key for that customer. The arguments bundle is shared state.
 * Picking a card adds the token, customer and school id, the sign-up button adds the email, and
 * the bundle then goes to EventSignUpRequest. On success the stored sign-up record is read once
 * and shown as a receipt.
 */
package com.alderen.signupevent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.alderen.AppController;
import com.alderen.EventSignupActivity;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.KarateMan;
import com.alderen.model.Receipt;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EventSignupCheckoutFragment extends Fragment implements View.OnClickListener {

    /**
     * Tapping this row opens the payment method picker, but only after the payment session has
     * initialized.
     */
    private LinearLayout llCreditCard;
    private TextView tvBack;
    private TextView tvSignUp;
    private TextView tvCardType;
    /**
     * Created in onViewCreated before initView runs, because setupPaymentSession and
     * onActivityResult both use it.
     */
    private PaymentSession mPaymentSession;
    /**
     * Result of PaymentSession.init; it gates the card picker and enables the sign-up button.
     */
    private boolean paymentSessionInitialized;
    /**
     * Set asynchronously when the selected payment method matches a source on the retrieved
     * customer; sign-up is refused while it is false.
     */
    private boolean isCardDetected = false;
    private String version;
    /**
     * Loaded from preferences in initSessions. getCustomerId overwrites it on a background thread,
     * and ephemeralKeyPost sends it as the customerId form field.
     */
    private String CUSTOMER_ID;
    private String EPHEMERAL_KEY;

    /**
     * Fragment arguments, mutated in place: payment and email keys are added before sign-up, and
     * the same bundle is passed back when the user goes back.
     */
    private Bundle args;
    private List<KarateMan>personList;
    private Double subTotal;
    private EditText etEmail;

    private TextView tvSubTotal;
    private TextView tvConFee;
    private TextView tvTotal;

    private Double dollarAmount;
    private Double signUpSettingPercentage;
    private Double stripeDollarAmount;
    private Double stripePercentage;

    /**
     * Holds the sign-up fee first, then is overwritten with the full surcharge (total minus sub
     * total) once the Stripe fee is known.
     */
    Double fee;
    PrefManager preferences;

    private ProgressDialog pd;

    Dialog genericDialog;

    /**
     * Written by getCustomerId on the background thread and read in onPostExecute to choose
     * between the callback and the error dialog.
     */
    boolean success = false;

    /**
     * Both references hold long-lived value listeners; stripeFeeRef is only assigned inside the
     * settings callback.
     */
    private DatabaseReference settingsRef, stripeFeeRef;
    private ValueEventListener settingsListener, stripeFeeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_signup_checkout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes arguments were supplied with a "person" list and a "sub_total"; a missing sub
        // total reads as 0.0.
        args = getArguments();
        personList = args.getParcelableArrayList("person");
        subTotal = args.getDouble("sub_total");
        mPaymentSession = new PaymentSession(EventSignupActivity.getInstance());
        // subTotal must be set before this call, because initView formats it into the sub total
        // label.
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check on each listener also guards its reference, since a listener is only
        // stored after its reference is assigned; removing them stops updates to views that no
        // longer exist.
        if (settingsListener != null) settingsRef.removeEventListener(settingsListener);
        if (stripeFeeListener != null) stripeFeeRef.removeEventListener(stripeFeeListener);
    }

    private void initView(View view) {
        // Must run first, because it assigns preferences, which the email lookup below reads.
        initSessions();
        llCreditCard = (LinearLayout) view.findViewById(R.id.ll_credit_card);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
        tvCardType = (TextView) view.findViewById(R.id.et_card_type);
        tvSubTotal = (TextView) view.findViewById(R.id.tv_sub);
        tvConFee = (TextView) view.findViewById(R.id.tv_convenience_fee);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);

        tvBack.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        llCreditCard.setOnClickListener(this);

        tvSubTotal.setText("$" + String.format("%.2f", subTotal));
        // Starts the asynchronous fee lookup; the fee and total labels stay unset until both
        // database reads arrive.
        getConvenienceFeeAndTotal();

        if (preferences.contains("email")) {
            etEmail.setText(preferences.getString("email"));
        }

        setupPaymentSession();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results from the picker screen to the session, which then reports the selection
        // through onPaymentSessionDataChanged.
        mPaymentSession.handlePaymentData(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_credit_card:
                if (paymentSessionInitialized) {
                    mPaymentSession.presentPaymentMethodSelection();
                }
                break;
            case R.id.tv_back:
                // Returns to the previous step with the same args bundle, so the people and sub
                // total carry back.
                EventSignupActivity.getInstance()._fragmentManager.switchTo(EventSignupFragment.class, args, 0, 0);
                break;
            case R.id.tv_sign_up:
                // Checks run in order: blank email, then format, then whether a card was detected;
                // only when all pass is the request sent.
                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    etEmail.setError("Email cannot be blank!");
                    etEmail.requestFocus();
                } else if (!isValidEmail(etEmail.getText().toString())) {
                    etEmail.setError("Invalid email!");
                    etEmail.requestFocus();
                } else {
                    if (isCardDetected) {
                        // By this point args holds stripe_token, stripe_customer and school_id
                        // from the card selection, plus the email added here.
                        args.putString("email", etEmail.getText().toString());
                        new EventSignUpRequest(args, new EventSignUpRequest.OnSignUpRequest() {
                            @Override
                            public void onSignUpSuccess(String status, final String signUpDataId) {
                                // The request callbacks are posted to the UI thread because they
                                // update views and dialogs.
                                MainActivity.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        preferences.save("email", etEmail.getText().toString());

                                        AppController.getInstance().getDbAccess().storeSignUpDataKey(signUpDataId);

                                        // Reads the new sign-up record once, by the id returned
                                        // from the request, to build the receipt from values the
                                        // server stored.
                                        AppController.getFBDatabaseReference()
                                                .child("sign_up_data").child(signUpDataId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                Receipt receipt = new Receipt();
                                                String signUpDate = dataSnapshot.child("sign_up_date").getValue(String.class);
                                                Double convenienceFee = dataSnapshot.child("convenienceFee").getValue(Double.class);
                                                receipt.setConvenienceFee(convenienceFee);
                                                receipt.setReceiptDate(signUpDate);
                                                receipt.setReceiptEventName(dataSnapshot.child("event_name").getValue(String.class));
                                                receipt.setReceiptInvoice(dataSnapshot.child("invoice_number").getValue(String.class));
                                                // transfer_amount is cast to Long, so it must be
                                                // stored as a whole number. convenienceFee is read
                                                // as a Double, whole or not.
                                                receipt.setTransferAmount((Long) dataSnapshot.child("transfer_amount").getValue());
                                                receipt.setPersons(personList);

                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("receipt", receipt);
                                                bundle.putBoolean("is_from_sign_up", true);
                                                // is_from_sign_up tells the receipt screen that it
                                                // was reached right after a sign-up.
                                                EventSignupActivity.getInstance()._fragmentManager.switchTo(EventReceiptDetailsFragment.class, bundle, 0, 0);
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onSignUpFailed(final String errorMessage) {
                                MainActivity.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(errorMessage);
                                    }
                                });
                            }

                            @Override
                            public void onRequesting(boolean requesting) {
                                // Shows the progress dialog when the request starts and hides it
                                // when the request finishes; both are posted to the UI thread.
                                if (requesting) {
                                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog();
                                        }
                                    });
                                } else {
                                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        showDialog("Please select a payment method.");
                    }
                }
                break;
        }
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            return pattern.matcher(target).matches();
        }
    }

    private void setupPaymentSession() {
        // init returns whether the session started; the listener then receives every later change
        // to the selected payment method.
        paymentSessionInitialized = mPaymentSession.init(new PaymentSession.PaymentSessionListener() {
            @Override
            public void onCommunicatingStateChanged(boolean isCommunicating) {
                System.out.println("PAYMENT COMMUNICATION: " + isCommunicating);
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMessage) {
                System.out.println("PAYMENT SESSION ERROR: " + errorMessage);
            }

            @Override
            public void onPaymentSessionDataChanged(@NonNull PaymentSessionData data) {
                System.out.println("PAYMENT DATA CHANGE: " + data.getPaymentResult() + "~" + data.getSelectedPaymentMethodId());

                final String selectedPaymentMethodId = data.getSelectedPaymentMethodId();
                // The session gives only the selected method id, so the customer is fetched to
                // find the matching source and read its card details.
                CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                    @Override
                    public void onError(int httpCode, @Nullable String errorMessage) {
                        Toast.makeText(EventSignupActivity.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCustomerRetrieved(@NonNull Customer customer) {
                        final CustomerSource source = customer.getSourceById(selectedPaymentMethodId);
                        if (source != null) {
                            // If the card JSON lacks brand or last4, the label stays unchanged,
                            // but the card still counts as detected.
                            try {
                                JSONObject sourceJson = source.toJson();
                                JSONObject card = sourceJson.getJSONObject("card");
                                String cardBrand = card.getString("brand");
                                String cardLast4 = card.getString("last4");
                                tvCardType.setText(cardBrand + " " + cardLast4);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isCardDetected = true;
                            System.out.println("CUSTOMER SOURCE: " + source.getId() + "~" + source.getTokenizationMethod() + "~" + source.getSourceType()
                                    + "~" + source.getStripePaymentSource().getId());

                            args.putString("stripe_token", source.getId());
                            args.putString("stripe_customer", customer.getId());
                            // The school id is read from the saved preference at selection time,
                            // not when the sign-up is sent.
                            args.putString("school_id", PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL"));
                        } else {
                            // When no source matches, earlier stripe_* keys stay in args, but
                            // sign-up is blocked by this flag.
                            isCardDetected = false;
                        }
                    }
                });

                if (mPaymentSession.getPaymentSessionData() != null) {
                    System.out.println("PAYMENT SESSION DATA: " + mPaymentSession.getPaymentSessionData().getPaymentResult()
                            + "~~~IS PAYMENT READY: " + mPaymentSession.getPaymentSessionData().isPaymentReadyToCharge()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getSelectedPaymentMethodId()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getCartTotal()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getShippingInformation()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getShippingMethod()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getShippingTotal()
                    );
                }
            }
        }, new PaymentSessionConfig.Builder().build());

        if (paymentSessionInitialized) {
            // The button is only enabled here and never disabled, so its starting state comes from
            // the layout.
            tvSignUp.setEnabled(true);
        }
    }

    private void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
    }

    private void hideProgressDialog() {
        // Assumes showProgressDialog ran first; each show creates a new dialog and replaces the
        // field.
        pd.dismiss();
    }

    private void showDialog(String message) {

        // The dialog is kept in a field so the button listener can dismiss it.
        genericDialog = Commons.getMessageDialog(getActivity(), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }

    private void initSessions() {
        preferences = PrefManager.getInstance(EventSignupActivity.getInstance());
        CUSTOMER_ID = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_CUSTOMER_ID");

        // Stripe calls this provider whenever it needs a key. The flow creates a customer id if
        // none is stored, then fetches an ephemeral key and passes the raw JSON to
        // keyUpdateListener.
        CustomerSession.initCustomerSession(new EphemeralKeyProvider() {
            @Override
            public void createEphemeralKey(@NonNull String apiVersion, @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {
                version = apiVersion;

                // The static callback is replaced on each key request, so the tasks always report
                // to the newest keyUpdateListener.
                customerIdCallback = new GetCustomerId() {
                    @Override
                    public void onFetchCustomerIdSuccess(String customerId) {
                        // CUSTOMER_ID already holds the new id, set in getCustomerId, so the key
                        // request can go out before the id is saved for later launches.
                        requestEphemeralKey(version);
                        preferences.save("com.alderen.jjTKD.SAVED_CUSTOMER_ID", customerId);
                    }

                    @Override
                    public void onSuccessEphemeralKeyCreation(String ephemeralKey) {
                        keyUpdateListener.onKeyUpdate(ephemeralKey);
                    }
                };

                if (TextUtils.isEmpty(CUSTOMER_ID)) {
                    requestCostumerId();
                } else {
                    requestEphemeralKey(version);
                }
            }
        });
    }

    /**
     * Fee rule: a positive fixed dollar amount wins; otherwise a percentage of the sub total
     * applies; otherwise the fee is zero. For example, with dollar 0, percentage 5 and sub total
     * 40, the fee is 2.0.
     */
    private void getConvenienceFeeAndTotal() {
        settingsRef = AppController.getFBDatabaseReference()
                .child("sign_up_settings");
        settingsListener = settingsRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Both settings are cast to long, so they must be stored as whole numbers.
                        long dollar = (long) dataSnapshot.child("dollar_amount").getValue();
                        long percent = (long) dataSnapshot.child("percentage").getValue();

                        dollarAmount = Double.valueOf(dollar);
                        signUpSettingPercentage = Double.valueOf(percent);

                        if (dollarAmount > 0) {
                            fee = dollarAmount;
                        } else if (signUpSettingPercentage > 0) {
                            fee = subTotal * (signUpSettingPercentage / 100);
                        } else {
                            fee = 0.0;
                        }

                        // Each settings change attaches a fresh Stripe fee listener, so the old
                        // one is removed first to keep only one.
                        if (stripeFeeListener != null) stripeFeeRef.removeEventListener(stripeFeeListener);
                        stripeFeeRef = AppController.getFBDatabaseReference().child("stripe_fee");
                        stripeFeeListener = stripeFeeRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // These values are cast to Double, so they must be stored with a
                                // fractional part; a whole number comes back as Long.
                                stripeDollarAmount = (Double) dataSnapshot.child("dollar_amount").getValue();
                                stripePercentage = (Double) dataSnapshot.child("percentage").getValue();

                                // Gross up the sub total so the Stripe fee is covered, then add the sign up fee
                                Double totalAmount = (subTotal + stripeDollarAmount) / (1 - (stripePercentage / 100)) + fee;
                                // Example: with sub total 100, Stripe fee 0.30 plus 2.9%, and a
                                // 5.0 sign-up fee, the total is 100.30 / 0.971 + 5 ≈ 108.30, so
                                // the fee shown is 8.30.
                                fee = totalAmount - subTotal;
                                tvConFee.setText("$" + String.format("%.2f", fee));
                                tvTotal.setText("$" + String.format("%.2f", totalAmount));
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Links the background network tasks back to the ephemeral key provider: one method fires
     * after a customer is created, the other after a key arrives.
     */
    public interface GetCustomerId {
        void onFetchCustomerIdSuccess(String customerId);

        void onSuccessEphemeralKeyCreation(String ephemeralKey);
    }

    public static GetCustomerId customerIdCallback;

    private void requestCostumerId() {
        AsyncTask<Void, Void, String> getCustomerIdAsync = new AsyncTask<Void, Void, String>() {

            // This dialog is local to the task and separate from the fragment's pd field.
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(MainActivity.getInstance());
                pd.setCancelable(false);
                pd.setMessage("Please Wait...");
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return getCustomerId();
            }

            @Override
            protected void onPostExecute(String customersId) {
                pd.dismiss();

                // success is set to true only when the backend answered with "success" equal to
                // "true"; otherwise the user sees a retry message and no key is requested.
                if (success) {
                    customerIdCallback.onFetchCustomerIdSuccess(customersId);
                } else {
                    genericDialog = Commons.getMessageDialog(MainActivity.getInstance(), "Something went wrong. Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            genericDialog.dismiss();
                        }
                    });
                    genericDialog.show();
                }
            }
        };

        getCustomerIdAsync.execute();
    }

    /**
     * Runs on the background thread. It posts an empty form and returns the new customer id. It
     * returns null when the response is not 2xx, when the JSON cannot be parsed, or when an
     * IOException occurs.
     */
    private String getCustomerId() {

        String url = "https://backend-prod.example/api/create-stripe-customer";

        // The dev backend is used only for the dev flavor
        if ("Example School".equals("EXAMPLE_DEV")) {
            url = "https://backend-dev.example/api/create-stripe-customer";
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        FormBody body = new FormBody.Builder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            // A blocking call, acceptable only because it is made from doInBackground.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                System.out.println("RESPONSE RESULT: " + result);
                try {
                    JSONObject responseObject = new JSONObject(result);
                    if (responseObject.getString("success").equals("true")) {
                        success = true;
                        CUSTOMER_ID = responseObject.getString("customerId");
                        return CUSTOMER_ID;
                    } else {
                        success = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void requestEphemeralKey(final String VERSION) {

        AsyncTask<Void, Void, String> ephemeralKeyTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return ephemeralKeyPost(VERSION);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // When the POST fails, the result is null and keyUpdateListener is never called.
                if (result != null)
                    customerIdCallback.onSuccessEphemeralKeyCreation(result);
            }
        };

        ephemeralKeyTask.execute();
    }

    /**
     * Posts the stored customer id and Stripe's requested API version, and returns the response
     * body as JSON text. It returns null when the response is not 2xx, when the body is not a JSON
     * object, or when an IOException occurs.
     */
    private String ephemeralKeyPost(String version) {
        String url = "https://backend-prod.example/api/create-ephemeral-key";

        // The dev backend is used only for the dev flavor
        if ("Example School".equals("EXAMPLE_DEV")) {
            url = "https://backend-dev.example/api/create-ephemeral-key";
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        FormBody body = new FormBody.Builder()
                .add("customerId", CUSTOMER_ID)
                .add("version", version)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();

                try {
                    JSONObject responseObject = new JSONObject(result);
                    // Parsing checks that the body is a JSON object; the whole object is then
                    // passed on as the key, since the key listener takes the raw JSON.
                    EPHEMERAL_KEY = responseObject.toString();
                    return EPHEMERAL_KEY;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
