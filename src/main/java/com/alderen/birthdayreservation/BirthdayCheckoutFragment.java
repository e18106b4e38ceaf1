/*
 * Runs the checkout step of a birthday party reservation. It reads the party and fee settings from
 * its arguments, shows the subtotal, fee and total, and lets the user pick a card through a Stripe
 * PaymentSession. When Stripe needs an ephemeral key, the provider reuses a saved customer ID or
 * first creates one on the server, then posts for the key; results come back through the static
 * customerIdCallback. Submit checks the email, passes the card and customer to BirthdayService,
 * then loads the saved record from Firebase and opens the receipt screen.
 */
package com.alderen.birthdayreservation;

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
import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.Birthday;
import com.alderen.model.BirthdaySettings;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is where the user enter the payment info.
 */

@SuppressLint("ValidFragment")
public class BirthdayCheckoutFragment extends Fragment implements View.OnClickListener {

  /**
   * Tag string under which the host activity can register or look up this fragment.
   */
  public static final String FRAG_TAG = "com.alderen.birthdayreservation.BirthdayCheckoutFragment";

  private LinearLayout llCreditCard;
  private TextView tvPaymentCard, tvSubTotal, tvConFee, tvTotal, tvTitlePrice, tvSignUp, tvBack;
  private EditText etEmail;

  /**
   * Created in onViewCreated before initView, because setupPaymentSession and onActivityResult
   * both depend on it.
   */
  private PaymentSession mPaymentSession;

  //  Variables for payment
  private boolean isCardDetected = false;

  /**
   * Progress dialog shown while BirthdayService is requesting; created anew on each show, so hide
   * only dismisses the latest one.
   */
  private ProgressDialog pd;

  private Birthday birthday = new Birthday();
  private BirthdaySettings birthdaySettings = new BirthdaySettings();
  private PrefManager preferences;
  /**
   * Amounts in dollars. They stay null unless the arguments bundle is present, and initView
   * unboxes them, so both parcelables must be supplied.
   */
  Double subTotal, fee, total;
  Double birthdaySettingDollarAmount, birthdaySettingPercentage;
  Double stripeDollarAmount, stripePercentage;
  Dialog genericDialog;

  /**
   * Holds the ID of the selected customer source, set by the payment session listener and sent to
   * BirthdayService.
   */
  private String stripeToken;
  /**
   * Stripe customer ID, loaded from preferences, replaced by a newly created ID or by the
   * retrieved customer, and posted with the ephemeral key request.
   */
  private String CUSTOMER_ID;

  private String cId;

  /**
   * API version the Stripe SDK requested in createEphemeralKey, kept so the customer-ID callback
   * can request the key afterwards.
   */
  private String version;
  /**
   * Whole JSON body of the last ephemeral key response, re-serialized.
   */
  private String EPHEMERAL_KEY;

  /**
   * Result of PaymentSession.init. The card row opens the selection screen only when it is true.
   */
  private boolean paymentSessionInitialized;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_birthday_checkout, container, false);
  }

  /**
   * Precondition: the arguments carry the BIRTHDAY_INFO and BIRTHDAY_SETTINGS parcelables, and
   * their cost and fee objects are non-null.
   */
  @Override
  public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle bundle = getArguments();

    if (bundle != null) {
      birthday = bundle.getParcelable("BIRTHDAY_INFO");
      birthdaySettings = bundle.getParcelable("BIRTHDAY_SETTINGS");

      subTotal = birthday.getCost().getAmount();
      birthdaySettingDollarAmount = birthdaySettings.getBirthdaySettingFee().getAmount();
      birthdaySettingPercentage = birthdaySettings.getBirthdaySettingFee().getPercentage();

      stripeDollarAmount = birthdaySettings.getStripeFee().getAmount();
      stripePercentage = birthdaySettings.getStripeFee().getPercentage();
    }

    mPaymentSession = new PaymentSession(BirthdayPartyReservationActivity.getInstance());
    initView(view);


    // The root view must be focusable and focused to receive the back key through its
    // OnKeyListener.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on ACTION_UP and consumes it. ACTION_DOWN returns false, so each press
        // navigates once, back to the student details screen with the same bundle.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BIRTHDAY_INFO", birthday);
            bundle.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
            BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayStudentDetailsFragment.class, bundle, 0, 0);
            return true;
          }
        }
        return false;
      }
    });
  }

  private void initView(View view) {
    // Must run first: it assigns preferences, which is read below to prefill the email.
    initSessions();
    llCreditCard = (LinearLayout) view.findViewById(R.id.ll_credit_card);
    etEmail = (EditText) view.findViewById(R.id.et_email);
    tvBack = (TextView) view.findViewById(R.id.tv_cancel_reservation);
    tvSignUp = (TextView) view.findViewById(R.id.tv_birthday_reservation_submit);
    tvPaymentCard = (TextView) view.findViewById(R.id.tv_payment_card);
    tvSubTotal = (TextView) view.findViewById(R.id.tv_sub);
    tvConFee = (TextView) view.findViewById(R.id.tv_convenience_fee);
    tvTotal = (TextView) view.findViewById(R.id.tv_total);
    tvTitlePrice = (TextView) view.findViewById(R.id.tv_title_price);

    tvBack.setOnClickListener(this);
    tvSignUp.setOnClickListener(this);
    llCreditCard.setOnClickListener(this);
    if (preferences.contains("email")) {
      etEmail.setText(preferences.getString("email"));
    }

    //change to currency
    tvSubTotal.setText("$" + String.format("%.2f", subTotal));

    // A fixed dollar fee takes precedence over a percentage; if neither is positive, the fee is
    // zero.
    if (birthdaySettingDollarAmount > 0) {
      fee = birthdaySettingDollarAmount;
    } else if (birthdaySettingPercentage > 0) {
      fee = subTotal * (birthdaySettingPercentage/100);
    } else {
      fee = 0.00;
    }

    // Grosses up subtotal plus Stripe's fixed fee so that Stripe's percentage cut still leaves it,
    // then adds the convenience fee. Example: subtotal 100, Stripe 0.30 and 2.9%, settings 5%:
    // 100.30/0.971 = 103.2956, plus 5 = 108.2956.
    total = ((subTotal + stripeDollarAmount)/(1-(stripePercentage)/100)) + fee;
    BigDecimal totalScaled = BigDecimal.valueOf(total);
    // ROUND_UP moves any fractional cent upward, so 108.2956 becomes 108.30.
    totalScaled = totalScaled.setScale(2, BigDecimal.ROUND_UP);
    total = totalScaled.doubleValue();
    // The displayed fee is everything above the subtotal, so it includes the Stripe gross-up:
    // 108.30 minus 100 gives 8.30.
    fee = totalScaled.doubleValue() - subTotal;

    tvConFee.setText("$" + String.format("%.2f", fee));
    tvTotal.setText("$" + String.format("%.2f",total));
    tvTitlePrice.setText(birthday.getCost().getPriceTitle());

    setupPaymentSession();
  }

  @Override
  public void  onActivityResult(int requestCode, int resultCode, Intent data){
    // Forwards results from the Stripe selection screen so the PaymentSession can fire
    // onPaymentSessionDataChanged.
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
      case R.id.tv_birthday_reservation_submit:

        // Submission requires a non-empty, well-formed email and a detected card. Any failed check
        // stops here, with an inline error or a dialog.
        final String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
          etEmail.setError("Email is required.");
          etEmail.requestFocus();
          return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          etEmail.setError("Invalid email.");
          etEmail.requestFocus();
          return;
        }

        if (isCardDetected) {
          Bundle bundle = new Bundle();
          bundle.putParcelable("BIRTHDAY_INFO", birthday);
          bundle.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
          // The listener's dialog callbacks are posted to the UI thread through runOnUiThread;
          // onSuccess saves the email for prefill next time and then loads the receipt.
          new BirthdayService(bundle, CUSTOMER_ID, stripeToken, email, new BirthdayService.BirthdayServiceListener() {
            @Override
            public void onSuccess(String result, final String resourceId) {
              preferences.save("email", etEmail.getText().toString());
              getReceipts(resourceId);
            }

            @Override
            public void onFailed(final String message) {
              BirthdayPartyReservationActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showDialog(message);
                }
              });
            }

            @Override
            public void onRequesting(boolean isRequesting) {
              if (isRequesting) {
                BirthdayPartyReservationActivity.getInstance().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    showProgressDialog();
                  }
                });
              } else {
                BirthdayPartyReservationActivity.getInstance().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    hideProgressDialog();
                  }
                });
              }
            }
          });
        } else {
          showDialog(getString(R.string.select_payment_method));
        }

        break;
      case R.id.tv_cancel_reservation:
        Bundle bundle = new Bundle();
        bundle.putParcelable("BIRTHDAY_INFO", birthday);
        bundle.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
        BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayStudentDetailsFragment.class, bundle, 0, 0);
        break;
    }
  }

  /**
   * Reads resources_data/<resourceId> from Firebase, builds a Birthday from the snapshot and shows
   * it in BirthdayReceiptFragment. A value listener fires with the current data and again on each
   * later change of that node.
   */
  private void getReceipts(String resourceId) {

    AppController.getFBDatabaseReference().child("resources_data").child(resourceId)
        .addValueEventListener(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
            Birthday newBirthday = new Birthday(dataSnapshot);

            Bundle bundle = new Bundle();
            bundle.putParcelable("BIRTHDAY_RECEIPT", newBirthday);
            BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayReceiptFragment.class, bundle, 0, 0);
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {

          }
        });
  }

  /**
   * Initializes the PaymentSession with a listener. Each selection change retrieves the current
   * customer to resolve the chosen source. The submit button is enabled only when init reports
   * success.
   */
  private void setupPaymentSession() {
    paymentSessionInitialized = mPaymentSession.init(
        new PaymentSession.PaymentSessionListener() {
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

            // Looks the selected ID up among the customer's sources. A match sets isCardDetected,
            // the source ID and customer ID, and shows the card brand and last four digits; no
            // match clears isCardDetected.
            CustomerSession.getInstance().retrieveCurrentCustomer(
                new CustomerSession.CustomerRetrievalListener() {
                  @Override
                  public void onCustomerRetrieved(@NonNull Customer customer) {
                    final CustomerSource selectedPaymentMethod = customer.getSourceById(selectedPaymentMethodId);
                    if (selectedPaymentMethod != null) {
                      isCardDetected = true;
                      stripeToken = selectedPaymentMethod.getId();
                      CUSTOMER_ID = customer.getId();
                      try {
                        // Brand and last4 are read from the "card" object of the source's JSON. A
                        // JSONException leaves the previous label in place.
                        tvPaymentCard.setText(selectedPaymentMethod.toJson().getJSONObject("card").get("brand") + " " + selectedPaymentMethod.toJson().getJSONObject("card").get("last4"));
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }

                    } else {
                      isCardDetected = false;
                    }
                  }

                  @Override
                  public void onError(int errorCode, @Nullable String errorMessage) {
                    Toast.makeText(BirthdayPartyReservationActivity.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                  }
                }
            );
            if (mPaymentSession.getPaymentSessionData() != null) {
              System.out.println("PAYMENT SESSION DATA: " + mPaymentSession.getPaymentSessionData().getPaymentResult()
                  + "~~~IS PAYMENT READY: " + mPaymentSession.getPaymentSessionData().isPaymentReadyToCharge()
                  + "~~~" + mPaymentSession.getPaymentSessionData().getSelectedPaymentMethodId()
                  + "~~~" + mPaymentSession.getPaymentSessionData().getCartTotal()
                  + "~~~" + mPaymentSession.getPaymentSessionData().getShippingInformation()
                  + "~~~" + mPaymentSession.getPaymentSessionData().getShippingMethod()
                  + "~~~" + mPaymentSession.getPaymentSessionData().getShippingTotal());

            }
          }
        },
        new PaymentSessionConfig.Builder().build()
    );

    if (paymentSessionInitialized) {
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

  private void initSessions() {

    // CUSTOMER_ID is read here so createEphemeralKey can decide whether a customer must be created
    // first.
    preferences = PrefManager.getInstance(BirthdayPartyReservationActivity.getInstance());
    CUSTOMER_ID = PrefManager.getInstance(BirthdayPartyReservationActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_CUSTOMER_ID");

    // The Stripe SDK calls createEphemeralKey whenever it needs a key, and the key is delivered by
    // calling onKeyUpdate on the listener it passes in.
    CustomerSession.initCustomerSession(new EphemeralKeyProvider() {
      @Override
      public void createEphemeralKey(@NonNull final String apiVersion, @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {

        version = apiVersion;

        // Replaces the static callback on each key request so the async tasks below reach the
        // current keyUpdateListener.
        customerIdCallback = new GetCustomerId() {
          @Override
          public void onFetchCustomerIdSuccess(String customerId) {
            // getCustomerId has already stored the new ID in CUSTOMER_ID, which ephemeralKeyPost
            // sends, so the key request uses it.
            requestEphemeralKey(version);
            // remember the customer id for later sessions
            preferences.save("com.alderen.jjTKD.SAVED_CUSTOMER_ID", customerId);
          }

          @Override
          public void onSuccessEphemeralKeyCreation(String key) {
            keyUpdateListener.onKeyUpdate(key);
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
   * Creates a Stripe customer in the background behind a non-cancelable progress dialog. It
   * continues the key flow on success and shows a retry message otherwise.
   */
  private void requestCostumerId() {
    new AsyncTask<Void, Void, String>() {

      ProgressDialog pd;


      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(BirthdayPartyReservationActivity.getInstance());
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
      protected void onPostExecute(String response) {
        pd.dismiss();

        // Reads the shared success flag set by getCustomerId in doInBackground, which completes
        // before onPostExecute runs.
        if (success) {
          customerIdCallback.onFetchCustomerIdSuccess(response);
        } else {
          genericDialog = Commons.getMessageDialog(BirthdayPartyReservationActivity.getInstance(), "Something went wrong. Please try again.", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              genericDialog.dismiss();
            }
          });
          genericDialog.show();
        }
      }
    }.execute();
  }

  /**
   * Set true only when the customer response has "success" equal to "true" and false when it has
   * another value. Non-2xx responses, parse errors and IOExceptions leave it unchanged.
   */
  boolean success = false;

  /**
   * Blocking POST with an empty form, run on a background thread by requestCostumerId. Returns the
   * new customer ID and stores it in CUSTOMER_ID, or returns null.
   */
  private String getCustomerId() {

    String customerIdURL = "Example Dojo".equals("EXAMPLE_DEV")
        ? "https://api-dev.example/api/create-stripe-customer"
        : "https://api-prod.example/api/create-stripe-customer";

    OkHttpClient httpClient = AppController.getInstance().getMyHttpClient();
    FormBody formBody = new FormBody.Builder().build();
    Request request = new Request.Builder()
        .url(customerIdURL)
        .post(formBody)
        .build();

    try {
      Response response = httpClient.newCall(request).execute();
      if (response.isSuccessful()) {
        String result = response.body().string();
        System.out.println("RESPONSE RESULT: " + result);
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(result);
          String status = jsonObject.getString("success");
          if (status.equals("true")) {
            success = true;
            CUSTOMER_ID = jsonObject.getString("customerId");
            return CUSTOMER_ID;
          } else {
            success = false;
            return null;
          }
        } catch (JSONException e) {
          e.printStackTrace();
          return null;
        }

      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Fetches the key off the main thread. Only a non-null result reaches
   * onSuccessEphemeralKeyCreation, so on failure Stripe's listener is never called.
   */
  private void requestEphemeralKey(final String VERSION) {

    new AsyncTask<Void, Void, String>(){
      @Override
      protected String doInBackground(Void... voids) {
        return ephemeralKeyPost(VERSION);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();

      }

      @Override
      protected void onPostExecute(String ephemeralKey) {
        super.onPostExecute(ephemeralKey);

        if (ephemeralKey != null) {
          customerIdCallback.onSuccessEphemeralKeyCreation(ephemeralKey);
        }
      }
    }.execute();
  }

  /**
   * Blocking POST of customerId and the SDK's API version. CUSTOMER_ID must be non-null here for
   * the form field to be added.
   */
  private String ephemeralKeyPost(String version) {

    String baseURL = "Example Dojo".equals("EXAMPLE_DEV")
        ? "https://api-dev.example/api/create-ephemeral-key"
        : "https://api-prod.example/api/create-ephemeral-key";

    OkHttpClient httpClient = AppController.getInstance().getMyHttpClient();
    FormBody formBody = new FormBody.Builder()
        .add("customerId", CUSTOMER_ID)
        .add("version", version)
        .build();
    Request request = new Request.Builder()
        .url(baseURL)
        .post(formBody)
        .build();

      try {
        Response response = httpClient.newCall(request).execute();
        if (response.isSuccessful()) {
          String result = response.body().string();
          JSONObject jsonObject = null;
          try {
            jsonObject = new JSONObject(result);
            // Returns the full response JSON, since Stripe's onKeyUpdate takes the raw ephemeral
            // key JSON rather than a single field.
            EPHEMERAL_KEY = jsonObject.toString();
            return EPHEMERAL_KEY;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    return null;
  }

  /**
   * Callback pair that chains the key flow: customer creation leads to a key request, and key
   * creation hands the key to Stripe.
   */
  public interface GetCustomerId {
    void onFetchCustomerIdSuccess(String customerId);
    void onSuccessEphemeralKeyCreation(String key);
  }

  /**
   * Static, so it is shared by every instance of this fragment; the latest createEphemeralKey call
   * decides which listener receives results.
   */
  public static GetCustomerId customerIdCallback;


}
