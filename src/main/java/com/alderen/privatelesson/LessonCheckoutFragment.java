/*
 * Runs the checkout step of booking a private lesson. It reads the lesson and its fee settings
 * from the fragment arguments and shows the subtotal, a convenience fee and a grossed-up total. It
 * also sets up a Stripe customer session and a payment session so the user can pick a saved card.
 * On submit it validates the email and hands the card, customer id and email to LessonService. On
 * success it loads the receipt from Firebase and switches to the receipt screen. The customer id,
 * ephemeral key and the static GetCustomerId callback link the session's key requests to the
 * background HTTP calls.
 */
package com.alderen.privatelesson;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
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
import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.PrivateLesson;
import com.alderen.model.PrivateLessonSettings;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that computes the lesson price, runs card selection through the Stripe payment session
 * and submits the booking; the arguments bundle must hold PRIVATE_LESSON_INFO and
 * PRIVATE_LESSON_SETTINGS, because the Double price fields stay null without it and are unboxed in
 * initView.
 */
@SuppressLint("ValidFragment")
public class LessonCheckoutFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = "com.alderen.privatelesson.LessonCheckoutFragment";

    /**
     * Shared by showDialog and by the customer-creation failure path, so each new message dialog
     * replaces the reference the dismiss listener closes.
     */
    Dialog genericDialog;

    private PrivateLesson privateLesson = new PrivateLesson();
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    //views
    private LinearLayout llCreditCard;
    private TextView tvBack;
    private TextView tvSubmit;
    private TextView tvPaymentCard;
    private EditText etEmail;

    private TextView tvSubTotal;
    private TextView tvConFee;
    private TextView tvTotal;
    private TextView tvTitlePrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lesson_checkout, container, false);
    }

    /**
     * Carries the two steps of the ephemeral-key chain back from the background tasks: a newly
     * created customer id, then the key text for the session's listener.
     */
    public interface GetCustomerId {
        void onFetchCustomerIdSuccess(String myId);
        void onSuccessEphemeralKeyCreation(String ephemeralKey);
    }

    /**
     * Set only when the customer's source matching the selected payment method is found; submit
     * refuses to proceed while it is false.
     */
    private boolean isCardDetected = false;

    //variables
    private PaymentSession mPaymentSession;
    /**
     * Result of PaymentSession.init; gates both the card picker and enabling the submit button.
     */
    private boolean paymentSessionInitialized;

    private ProgressDialog pd;

    private PrefManager preferences;

    /**
     * API version the customer session asked for, kept so the key request can still use it after a
     * customer id has been created first.
     */
    private String version;
    /**
     * Id of the selected customer source, sent to LessonService as the payment token.
     */
    private String stripeToken;

    private String cId;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            privateLesson = bundle.getParcelable("PRIVATE_LESSON_INFO");
            privateLessonSettings = bundle.getParcelable("PRIVATE_LESSON_SETTINGS");
            // The price fields below are boxed Doubles copied from the parcelables so initView can
            // compute fees from them.
            subTotal = privateLesson.getCost().getAmount();

            lessonSettingDollarAmount = privateLessonSettings.getLessonSettingFee().getAmount();
            lessonSettingPercentage = privateLessonSettings.getLessonSettingFee().getPercentage();

            stripeDollarAmount = privateLessonSettings.getStripeFee().getAmount();
            stripePercentage = privateLessonSettings.getStripeFee().getPercentage();

        }

        // Built on the activity instance, not the fragment, so selection results reach it through
        // onActivityResult forwarding.
        mPaymentSession = new PaymentSession(PrivateLessonActivity.getInstance());

        initView(view);

        // The root view must be focusable and focused to receive the back-key events handled
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP makes one back press navigate once, returning to the
                // student details step with the same lesson and settings.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    Bundle args = new Bundle();
                    args.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                    args.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);
                    PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonStudentDetailsFragment.class, args, 0, 0);
                    return true;
                }
                return false;
            }
        } );

    }

    private void initView(View view) {
        // Must run first: it sets preferences, which is read further down for the saved email, and
        // it registers the customer session before the payment session uses it.
        initSessions();

        llCreditCard = (LinearLayout) view.findViewById(R.id.ll_credit_card);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        tvBack = (TextView) view.findViewById(R.id.tv_cancel_private_lesson);
        tvSubmit = (TextView) view.findViewById(R.id.tv_private_lesson_submit);
        tvPaymentCard = (TextView) view.findViewById(R.id.tv_payment_card);
        tvSubTotal = (TextView) view.findViewById(R.id.tv_sub);
        tvConFee = (TextView) view.findViewById(R.id.tv_convenience_fee);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        tvTitlePrice = (TextView) view.findViewById(R.id.tv_title_price);

        tvBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        llCreditCard.setOnClickListener(this);

        tvSubTotal.setText("$" + String.format("%.2f", subTotal));

        // A fixed lesson fee wins over a percentage one; with no fixed fee, a 50.00 subtotal and
        // 10 percent give a fee of 5.00, and with neither the fee is zero.
        if (lessonSettingDollarAmount > 0) {
            fee = lessonSettingDollarAmount;
        } else if (lessonSettingPercentage > 0) {
            fee = subTotal * (lessonSettingPercentage/100);
        } else {
            fee = 0.0;
        }

        // Gross up the subtotal so the Stripe fee is covered, then add the lesson fee

        total = ((subTotal + stripeDollarAmount) / (1.0 - (stripePercentage / 100))) + fee;
        // The total divides by one minus the Stripe rate so the charge still covers the Stripe
        // fee; for example, a 50.00 subtotal with a 0.30 fixed fee, 2.9 percent and a 2.00 lesson
        // fee gives 50.30 / 0.971 + 2 = 53.8023, and ROUND_UP lifts any leftover fraction of a
        // cent to give 53.81.
        BigDecimal totalScaled = BigDecimal.valueOf(total).setScale(2, BigDecimal.ROUND_UP);
        total = totalScaled.doubleValue();

        // The shown fee is recomputed as total minus subtotal (3.81 in the example), so it
        // includes both the lesson fee and the gross-up, and the displayed lines always add up
        // exactly.
        fee = total-subTotal;
        tvConFee.setText("$" + String.format("%.2f", fee));
        tvTotal.setText("$" + String.format("%.2f", total));
        tvTitlePrice.setText(privateLesson.getCost().getPriceTitle());

        if (preferences.contains("email")) {
            etEmail.setText(preferences.getString("email"));
        }

        // Runs last because it shows a progress dialog and enables tvSubmit, which must already be
        // bound.
        setupPaymentSession();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards the card picker's result so the payment session updates its data, which
        // triggers onPaymentSessionDataChanged.
        mPaymentSession.handlePaymentData(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_private_lesson:
                Bundle args = new Bundle();
                args.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                args.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);
                PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonStudentDetailsFragment.class, args,0,0);
                break;

            case R.id.tv_private_lesson_submit:

                String email = etEmail.getText().toString();

                // The empty check comes before the pattern check so each case shows its own error
                // on the email field.
                if(TextUtils.isEmpty(email)) {
                    etEmail.setError("Email is required.");
                    etEmail.requestFocus();

                    return;
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError("Invalid email.");
                    etEmail.requestFocus();

                    return;
                }

                // The card is taken from the last successful customer lookup; without one the user
                // is asked to pick a payment method instead.
                if (isCardDetected) {
                    Bundle bundleLesson = new Bundle();
                    bundleLesson.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                    bundleLesson.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);

                    // The stripe token, customer id and email are handed over to LessonService.
                    new LessonService(
                            bundleLesson,
                            CUSTOMER_ID,
                            stripeToken,
                            email,
                            new LessonService.LessonServiceListener() {
                                @Override
                                public void onSuccess(String message, String receiptId) {
                                    // The email is saved only after a successful booking, so it
                                    // pre-fills the field next time.
                                    preferences.save("email", etEmail.getText().toString());

                                    // get the Receipt to show
                                    getReceipts(receiptId);
                                }

                                @Override
                                public void onFailed(final String msg) {
                                    // Dialogs must be touched on the UI thread, so these service
                                    // callbacks post their work there.
                                    PrivateLessonActivity.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDialog(msg);
                                        }
                                    });
                                }

                                @Override
                                public void onRequesting(boolean isRequesting) {
                                    if (isRequesting) {
                                        PrivateLessonActivity.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showProgressDialog();
                                            }
                                        });
                                    } else {
                                        PrivateLessonActivity.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                }
                            }
                    );
                } else {
                    showDialog(getString(R.string.select_payment_method));
                }
                break;

            case R.id.ll_credit_card:
                if (paymentSessionInitialized) {
                    mPaymentSession.presentPaymentMethodSelection();
                }

                break;

        }

    }

    /**
     * Reads resources_data/<receiptId> once the booking succeeds; addValueEventListener stays
     * registered, so onDataChange runs for the current value and again on each later change,
     * switching to the receipt screen each time.
     */
    private void getReceipts(String receiptId) {
        AppController
                .getFBDatabaseReference()
                .child("resources_data")
                .child(receiptId)
                .addValueEventListener(new ValueEventListener() {
                                           @Override
                                           public void onDataChange(DataSnapshot dataSnapshot) {
                                               PrivateLesson privateLesson = new PrivateLesson(dataSnapshot);

                                               Bundle bundleLesson = new Bundle();
                                               bundleLesson.putParcelable("PRIVATE_LESSON_RECEIPT", privateLesson);
                                               PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonReceiptFragment.class, bundleLesson,0,0);
                                           }

                                           @Override
                                           public void onCancelled(DatabaseError databaseError) {
                                           }
                                       }
                );
    }

    private void setupPaymentSession() {
        showProgressDialog();

        // init returns whether the session could start; its listener receives every change to the
        // selected payment method.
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

                // Update your UI here with other data
                CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                    @Override
                    public void onCustomerRetrieved(@NonNull Customer customer) {
                        // This dismisses the progress dialog opened by setupPaymentSession when
                        // the first lookup ends, whether it succeeds or fails.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        CustomerSource paymentMethod = customer.getSourceById(selectedPaymentMethodId);
                        if (paymentMethod != null) {
                            isCardDetected = true;
                            stripeToken = paymentMethod.getId();
                            // The customer id is refreshed from the session so the value sent with
                            // the booking matches the selected source.
                            CUSTOMER_ID = customer.getId();
                            try {
                                // Shows the card as its brand and last four digits taken from the
                                // source's JSON; a missing card object only logs the exception and
                                // leaves the text unchanged.
                                tvPaymentCard.setText(paymentMethod.toJson().getJSONObject("card").get("brand") + " " + paymentMethod.toJson().getJSONObject("card").get("last4") );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A selection that matches no source clears the flag, so submit asks
                            // for a payment method again.
                            isCardDetected = false;
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable String errorMessage) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        Toast.makeText(PrivateLessonActivity.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });

                if (mPaymentSession.getPaymentSessionData() != null) {
                    System.out.println("PAYMENT SESSION DATA: "
                            + mPaymentSession.getPaymentSessionData().getPaymentResult()
                            + "~~~IS PAYMENT READY: "
                            + mPaymentSession.getPaymentSessionData().isPaymentReadyToCharge()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getSelectedPaymentMethodId()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getCartTotal()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getShippingInformation()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getShippingMethod()
                            + "~~~" + mPaymentSession.getPaymentSessionData().getShippingTotal());
                }
            }
        }, (new PaymentSessionConfig.Builder()).build());

        // Submit is enabled here only when init reported success; otherwise its state stays as the
        // layout set it.
        if(paymentSessionInitialized) {
            tvSubmit.setEnabled(true);
        }

    }

    private void showProgressDialog() {
        // Each call creates a new dialog and replaces pd, so hideProgressDialog dismisses only the
        // most recent one.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
    }

    private void hideProgressDialog() {
        pd.dismiss();
    }

    private void showDialog(String message) {
        genericDialog = Commons.getMessageDialog(getActivity(), message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }

    // *********PAYMENT RELATED*********//

    private void initSessions() {
        // The Stripe library calls createEphemeralKey whenever it needs a key; the saved customer
        // id decides whether a customer must be created first.
        preferences = PrefManager.getInstance(PrivateLessonActivity.getInstance());
        CUSTOMER_ID = PrefManager.getInstance(PrivateLessonActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_CUSTOMER_ID");
        CustomerSession.initCustomerSession(new EphemeralKeyProvider() {
            @Override
            public void createEphemeralKey(@NonNull String apiVersion, @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {
                version = apiVersion;

                // Reassigned on every key request so the background tasks reach the listener for
                // the current request; the static field is shared by all instances of this
                // fragment.
                customerIdCallback = new GetCustomerId() {
                    @Override
                    public void onFetchCustomerIdSuccess(String customerId) {
                        // Requests the key before saving the id; both use the id that
                        // getCustomerId already stored in CUSTOMER_ID.
                        requestEphemeralKey(version);
                        preferences.save("com.alderen.jjTKD.SAVED_CUSTOMER_ID", customerId);
                    }

                    @Override
                    public void onSuccessEphemeralKeyCreation(String ephemeralKey) {
                        keyUpdateListener.onKeyUpdate(ephemeralKey);
                    }
                };

                // TextUtils.isEmpty treats both null and an empty saved id as no customer, which
                // starts customer creation.
                if (TextUtils.isEmpty(CUSTOMER_ID)) {
                    requestCostumerId();
                } else {
                    requestEphemeralKey(version);
                }
            }
        });

    }

    private void requestCostumerId() {
        new AsyncTask<Void, Void, String>() {
            // This task uses its own progress dialog, separate from the fragment's pd field.
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(PrivateLessonActivity.getInstance());
                pd.setCancelable(false);
                pd.setMessage("Please Wait...");
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();

            }

            @Override
            protected String doInBackground(Void... voids) {
                // The blocking HTTP call runs here, off the UI thread.
                return getCustomerId();
            }

            @Override
            protected void onPostExecute(String customerId) {

                pd.dismiss();
                // success is set by getCustomerId during doInBackground and read here on the UI
                // thread after it returns.
                if (success) {
                    customerIdCallback.onFetchCustomerIdSuccess(customerId);
                } else {
                    // On failure no key is requested, so the session's key listener is never
                    // called for this request.
                    genericDialog = Commons.getMessageDialog(
                            PrivateLessonActivity.getInstance(),
                            "Something went wrong. Please try again.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    genericDialog.dismiss();
                                }
                            }
                    );

                    genericDialog.show();
                }
            }
        } .execute();
    }

    // Variables.
    public static GetCustomerId customerIdCallback;
    private String CUSTOMER_ID;
    private String EPHEMERAL_KEY;
    /**
     * Holds the outcome of the last customer-creation call; it starts false.
     */
    boolean success = false;

    // Variables.
    Double subTotal;
    Double lessonSettingDollarAmount;
    Double lessonSettingPercentage;
    Double stripeDollarAmount;
    Double stripePercentage;
    Double fee;
    Double total;

    /**
     * Creates a customer with an empty POST and stores the returned id in CUSTOMER_ID; it returns
     * null on a non-2xx reply, an I/O error, bad JSON or a success value other than true.
     */
    private String getCustomerId() {
        // the dev server is used only for the dev build, otherwise the production server

        String url;
        if ("Example Dojo".equals("EXAMPLE_DEV")) {
            url = "https://api-dev.example/api/create-stripe-customer";
        } else {
            url = "https://api-prod.example/api/create-stripe-customer";
        }

        OkHttpClient myHttpClient = AppController.getInstance().getMyHttpClient();
        FormBody body = new FormBody.Builder().build();
        Request request = new Request.Builder().url(url).post(body).build();

        try {
            // Synchronous execute; only called from doInBackground so it never blocks the UI
            // thread.
            Response resp = myHttpClient.newCall(request).execute();
            if (resp.isSuccessful()) {
                String myResult = resp.body().string();
                System.out.println("RESPONSE RESULT: " + myResult);
                try {
                    JSONObject obj = new JSONObject(myResult);
                    // getString turns a JSON boolean into its text, so both true and "true" match;
                    // a parse failure leaves success at its previous value.
                    String apiResponse = obj.getString("success");
                    if (apiResponse.equals("true")) {
                        success = true;
                        CUSTOMER_ID = obj.getString("customerId");
                        return CUSTOMER_ID;
                    }
                    success = false;
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the key in the background and passes it to the current GetCustomerId callback on the
     * UI thread.
     */
    private void requestEphemeralKey(final String VERSION) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... voids) {
                return ephemeralKeyPost(VERSION);
            }

            @Override
            protected void onPostExecute(String ephemeralKey) {
                super.onPostExecute(ephemeralKey);
                // A null result, from any HTTP or parse failure, means the key listener is never
                // notified.
                if (ephemeralKey != null) {
                    customerIdCallback.onSuccessEphemeralKeyCreation(ephemeralKey);
                }
            }
        }.execute();
    }

    /**
     * Posts the customer id and the requested API version and returns the server's reply as JSON
     * text, or null on failure.
     */
    private String ephemeralKeyPost(String version) {
        // the dev server is used only for the dev build, otherwise the production server

        String url;
        if ("Example Dojo".equals("EXAMPLE_DEV")) {
            url = "https://api-dev.example/api/create-ephemeral-key";
        } else {
            url = "https://api-prod.example/api/create-ephemeral-key";
        }

        OkHttpClient myHttpClient = AppController.getInstance().getMyHttpClient();
        // CUSTOMER_ID must be set by this point; both callers reach here only after a saved id was
        // found or a new one was stored.
        FormBody body = new FormBody.Builder()
                .add("customerId", CUSTOMER_ID)
                .add("version", version)
                .build();

        Request request = new Request.Builder().url(url).post(body).build();

        try {
            Response resp = myHttpClient.newCall(request).execute();
            if (resp.isSuccessful()) {
                String myResult = resp.body().string();
                System.out.println("EPHEMERAL KEY RESULT received");
                try {
                    JSONObject obj = new JSONObject(myResult);
                    // The reply is parsed only to check that it is valid JSON; the whole object is
                    // re-serialized and handed to the library as the key.
                    EPHEMERAL_KEY = obj.toString();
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
