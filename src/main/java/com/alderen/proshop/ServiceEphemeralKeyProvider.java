/*
 * Gives Stripe ephemeral keys by asking the backend for one. When Stripe calls createEphemeralKey,
 * the API version and the stored customer id are posted as a form on an AsyncTask. Back on the
 * main thread, the raw JSON text goes to Stripe's EphemeralKeyUpdateListener, or a failure is
 * reported to it. In both cases the result is also passed to ServiceProgressListener.
 */
package com.alderen.proshop;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.alderen.AppController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEphemeralKeyProvider implements EphemeralKeyProvider {

    @NonNull private String customer_id;
    private ProgressDialog pd;

    @NonNull private ServiceProgressListener sProgressListener;

    /**
     * Receives the key JSON text, or null when the request failed.
     */
    public interface ServiceProgressListener {
        void onStringResponse(String string);
    }

    private Context context;

    public ServiceEphemeralKeyProvider(@NonNull Context c,
                                       @NonNull String customer_id,
                                       @NonNull ServiceProgressListener sProgressListener) {

        this.context = c;
        this.customer_id = customer_id;
        this.sProgressListener = sProgressListener;
    }


    @Override
    public void createEphemeralKey(
            @NonNull String apiVersion,
            @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {

        // Both values are sent as the form fields "customerId" and "version", and Stripe supplies
        // the version it expects.
        Map<String, String> apiParamMap = new HashMap<>();
        apiParamMap.put("version", apiVersion);
        apiParamMap.put("customerId", customer_id);

        System.out.println("VERSION: " + apiVersion);

        new AsyncTask<Map<String, String>, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // On any failure s is null: Stripe hears of the failure, and the listener gets null.
                if (s != null) {
                    keyUpdateListener.onKeyUpdate(s);
                } else {
                    keyUpdateListener.onKeyUpdateFailure(0, "No ephemeral key from the backend.");
                }
                sProgressListener.onStringResponse(s);
            }

            @Override
            protected String doInBackground(Map<String, String>... maps) {
                String BASE_URL = "";
                if ("Sample School".equals("SAMPLE_DEV")) {
                    BASE_URL = "https://admin-dev.example/api/create-ephemeral-key";
                } else {
                    BASE_URL = "https://admin-prod.example/api/create-ephemeral-key";
                }

                // The request uses the HTTP client shared through AppController.
                OkHttpClient myHttpClient = AppController.getInstance().getMyHttpClient();

                FormBody body = new FormBody.Builder()
                        .add("customerId", apiParamMap.get("customerId"))
                        .add("version", apiParamMap.get("version"))
                        .build();

                Request request = new Request.Builder()
                        .url(BASE_URL)
                        .post(body)
                        .build();

                try {
                    Response response = myHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        System.out.println("SERVICE CREATED EPHEMERAL KEY");
                        // Parsing and then serialising again makes sure only text that parses as a
                        // JSON object is handed on; otherwise the method falls through to return
                        // null.
                        try {
                            JSONObject returnObj = new JSONObject(responseString);
                            return returnObj.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the status is not 2xx or the body is not a JSON object, and
                    // null is returned.
                    System.out.println("SERVICE FAILED EPHEMERAL KEY:" + response.isSuccessful());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

        }.execute(apiParamMap);

    }

}
