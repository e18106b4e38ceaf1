/*
 * Sends a birthday reservation, with its payment token and customer id, to the server as JSON and
 * reports the outcome through BirthdayServiceListener. The constructor does all the work: it reads
 * the Birthday and settings from the Bundle, builds the request body and calls processRequest, so
 * creating an instance sends one request. processRequest runs post on an AsyncTask and brackets it
 * with onRequesting(true) and onRequesting(false) on the main thread. post itself calls onSuccess
 * or onFailed from the background thread.
 */
package com.alderen.birthdayreservation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.alderen.AppController;
import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.helper.BasicUtils;
import com.alderen.helper.PrefManager;
import com.alderen.model.Birthday;
import com.alderen.model.BirthdaySettings;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayService {

    private BirthdayServiceListener callback;
    /**
     * Written by post on the background thread from the response's success and msg keys.
     */
    private boolean isSuccess = false;
    private String msg;
    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String fbId = AppController.getInstance().getFirebaseProjectId();
    private Birthday birthday = new Birthday();
    private Bundle b;
    private BirthdaySettings birthdaySettings = new BirthdaySettings();

    public BirthdayService(Bundle b, String customerId, String stripeToken, String isEmailReceipt, BirthdayServiceListener callback) {
        this.callback = callback;
        this.b = b;

        // Without a Bundle, the default Birthday and settings are used as they are.
        if (b != null) {
            birthday = b.getParcelable("BIRTHDAY_INFO");
            birthdaySettings = b.getParcelable("BIRTHDAY_SETTINGS");
        }

        JSONObject birthdayObject = new JSONObject();
        try {

            // Dates are converted from the display pattern to yyyy-MM-dd HH:mm:ss before the UTC
            // conversion. Text that does not parse is passed through unchanged.
            String alternateDate = formatDate(birthday.getAlternateDate());
            String primaryDate = formatDate(birthday.getPrimaryDate());

            birthdayObject.put("name", birthday.getName());
            birthdayObject.put("email", birthday.getEmail());
            birthdayObject.put("age", birthday.getAge());
            birthdayObject.put("special_request", birthday.getSpecialRequest());
            // The converted text is handed to BasicUtils.formatDateTimeLocalToUtcDate, and its
            // result is the value the server receives.
            birthdayObject.put("alternate_date", BasicUtils.formatDateTimeLocalToUtcDate(alternateDate));
            birthdayObject.put("type", "birthday");
            birthdayObject.put("customer_id", customerId);
            // The school id is the value stored in preferences under this key, read through the
            // activity's static instance.
            birthdayObject.put("school_id", PrefManager.getInstance(BirthdayPartyReservationActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL"));
            birthdayObject.put("price_title", birthday.getCost().getPriceTitle());
            birthdayObject.put("amount", birthday.getCost().getAmount());
            birthdayObject.put("stripe_token", stripeToken);
            birthdayObject.put("request_instructor", birthday.getRequestInstructor());
            birthdayObject.put("number_of_guest", birthday.getNumberOfGuest());
            birthdayObject.put("email_receipt", isEmailReceipt);
            birthdayObject.put("phone", birthday.getPhone());
            birthdayObject.put("primary_date", BasicUtils.formatDateTimeLocalToUtcDate(primaryDate));
            birthdayObject.put("organization_id", "-LVzAorNznazqqE8PSO9");

            // The firebase field is only added when the app's Firebase project id matches one of
            // these two ids; otherwise the key is left out of the body.
            if("dojo-app-prod-02".equals(fbId) || "dojo-app-dev-02".equals(fbId)){
                birthdayObject.put("firebase", "02");
            }

        } catch (JSONException e) {
            // If a put fails, the object built so far is still sent below.
            e.printStackTrace();
        }
        // Sending starts here, so constructing the service is what submits the reservation.
        processRequest(birthdayObject.toString());
    }

    private void processRequest(final String jsonRequest) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.onRequesting(true);
            }

            @Override
            protected String doInBackground(Void... params) {
                return post(jsonRequest);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // Called whatever post returned, including null after a failure. The returned
                // string itself is not used.
                callback.onRequesting(false);
            }
        };
        asyncTask.execute();
    }

    private String post(String json) {
        // the dev endpoint is only used by the dev flavor
        String url = "Sample School".equals("SAMPLE_DEV") ? "https://service-dev.example/api/student-resources"
                : "https://service-prod.example/api/student-resources";

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status skips body parsing and reports the HTTP reason phrase through
            // onFailed.
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                Log.d("response", responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing "success" or "msg" key throws here, and onFailed gets the error.
                    isSuccess = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("msg");
                    if (isSuccess) {
                        // If success is true but data is missing, this throws and the catch below
                        // calls onFailed instead of onSuccess.
                        String data = jsonObject.getString("data");
                        callback.onSuccess(msg, data);
                    } else {
                        callback.onFailed(msg);
                    }
                    // post returns msg after a parsed response and null on every failure path.
                    return msg;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                }
            } else {
                callback.onFailed(response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
        return null;
    }

    private String formatDate(String date){
        // For example, picker text for half past three in the afternoon is rewritten with a
        // 24-hour hour, so the time part becomes 15:30:00.
        SimpleDateFormat readDate = new SimpleDateFormat("MMMM dd, yyyy hh.mm a");

        try {
            Date dateAm = readDate.parse(date);
            SimpleDateFormat writeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            return writeDate.format(dateAm);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, returning the input unchanged.
        return date;
    }
    /**
     * onRequesting runs on the main thread, while onSuccess and onFailed run on the AsyncTask's
     * background thread. Implementations that touch views must therefore hand that work to the
     * main thread themselves.
     */
    public interface BirthdayServiceListener {
        void onRequesting(boolean isRequesting);

        void onSuccess(String msg, String data);

        void onFailed(String msg);
    }
}
