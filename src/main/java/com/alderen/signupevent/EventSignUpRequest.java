/*
 * Builds one JSON body from the arguments: a person array, the event id, the email, the payment
 * fields, the school and the sub-total. The constructor then sends it right away on an AsyncTask.
 * The background post fills isSuccess, msg and signUpDataId. onPostExecute reads them on the main
 * thread and calls the listener: onRequesting(true), then onRequesting(false), then exactly one of
 * success or failure.
 */
package com.alderen.signupevent;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.alderen.AppController;
import com.alderen.model.KarateMan;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an event sign-up (the persons, the event, the email and the payment fields the checkout
 * put in its arguments) as soon as it is constructed. The result comes back on the main thread
 * through the listener.
 */
public class EventSignUpRequest {

    /**
     * The content type for the JSON request body.
     */
    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OnSignUpRequest callback;
    /**
     * Written by post on the background thread and read in onPostExecute. AsyncTask runs that only
     * after doInBackground returns, so the values are settled when read.
     */
    private boolean isSuccess = false;
    private String msg;
    private String signUpDataId;

    /**
     * The request starts inside the constructor, so the listener must be ready to receive
     * callbacks before this returns.
     */
    public EventSignUpRequest(Bundle args, OnSignUpRequest listener) {
        this.callback = listener;

        JSONObject json = new JSONObject();
        try {
            // KarateMan is itself a JSONObject holding the name, price title, amount and answers.
            List<KarateMan> persons = args.getParcelableArrayList("person");
            JSONArray personArray = new JSONArray();
            // A missing "person" list still sends an empty array, not an absent field.
            if (persons != null) {
                for (KarateMan person : persons) {
                    personArray.put(person);
                }
            }
            json.put("person", personArray);
            // The event id is read under the upper-case key "EVENT_ID", while every other argument
            // uses a lower-case key.
            json.put("event_id", args.getString("EVENT_ID"));
            json.put("email", args.getString("email"));
            json.put("stripe_token", args.getString("stripe_token"));
            json.put("stripe_customer", args.getString("stripe_customer"));
            json.put("school_id", args.getString("school_id"));
            // Bundle.getDouble gives 0.0 when "sub_total" is missing.
            json.put("sub_total", args.getDouble("sub_total"));
        } catch (JSONException e) {
            // Whatever was put before the exception is still sent.
            e.printStackTrace();
        }
        processRequest(json.toString());
    }

    private void processRequest(final String jsonRequest) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background post begins.
                callback.onRequesting(true);
            }

            @Override
            protected String doInBackground(Void... params) {
                return post(jsonRequest);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                callback.onRequesting(false);
                // The outcome comes from the fields set by post, not from the returned string.
                if (isSuccess) {
                    callback.onSignUpSuccess(msg, signUpDataId);
                } else {
                    callback.onSignUpFailed(msg != null ? msg : "Something went wrong. Please try again.");
                }
            }
        }.execute();
    }

    private String post(String json) {
        // the same backend as the checkout's customer and key requests
        String url = "https://backend-prod.example/api/event-sign-up";

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                Log.d("response", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A reply that parses as JSON must contain success and msg. If either is
                    // missing, the JSONException resets isSuccess to false, so even a success
                    // reply without msg becomes a failure.
                    isSuccess = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("msg");
                    if (isSuccess) {
                        // data is read only on success, so a failure reply needs no data field.
                        signUpDataId = jsonObject.getString("data");
                    }
                    return msg;
                } catch (JSONException e) {
                    isSuccess = false;
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A non-2xx status, an IO error or unparsable JSON ends here with isSuccess still false,
        // which leads to the failure callback.
        return null;
    }

    /**
     * Callbacks arrive on the main thread from onPostExecute.
     */
    public interface OnSignUpRequest {
        void onSignUpSuccess(String status, String signUpDataId);

        void onSignUpFailed(String message);

        void onRequesting(boolean requesting);
    }
}
