/*
 * Sends a completed lesson booking and its payment token to the backend as JSON and reports the
 * outcome through LessonServiceListener. The constructor reads the lesson and the settings from
 * the bundle, builds the request body and starts the call at once, so creating an instance is what
 * submits the booking. The POST runs in an AsyncTask. onRequesting(true) and onRequesting(false)
 * bracket it on the main thread, while post calls onSuccess or onFailed on the background thread
 * before onRequesting(false) arrives.
 */
package com.alderen.privatelesson;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.alderen.AppController;
import com.alderen.PrivateLessonActivity;
import com.alderen.helper.BasicUtils;
import com.alderen.helper.PrefManager;
import com.alderen.model.PrivateLesson;
import com.alderen.model.PrivateLessonSettings;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonService {

    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * fbId is read once, when the instance is built, and decides whether the extra firebase field
     * is sent.
     */
    private String msg, fbId = AppController.getInstance().getFirebaseProjectId();
    private LessonServiceListener callback;
    /**
     * isSuccess and msg are written by post on the worker thread from the server's reply.
     */
    private boolean isSuccess = false;
    private PrivateLesson privateLesson = new PrivateLesson();
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();
    private Bundle bundle;

    public LessonService(Bundle bundle, String customerId, String stripeToken, String emailReceipt, LessonServiceListener callback) {

        this.callback = callback;
        this.bundle = bundle;
        if(bundle != null) {
            privateLesson = bundle.getParcelable("PRIVATE_LESSON_INFO");
            privateLessonSettings = bundle.getParcelable("PRIVATE_LESSON_SETTINGS");
        }

        JSONObject json = new JSONObject();
        try {

            // Dates stored as picker text are reshaped by formatDate and then passed to BasicUtils
            // for conversion to UTC before they are sent.
            String alternateDate = formatDate(privateLesson.getAlternateDate());
            String primaryDate = formatDate(privateLesson.getPrimaryDate());
            json.put("name", privateLesson.getName());
            json.put("email", privateLesson.getEmail());
            json.put("age", privateLesson.getAge());
            json.put("special_request", privateLesson.getSpecialRequest());
            json.put("alternate_date", BasicUtils.formatDateTimeLocalToUtcDate(alternateDate));
            json.put("type", "lesson");
            json.put("customer_id", customerId);
            // The school comes from preferences saved under the shown key, with the activity's
            // static instance as the context.
            json.put("school_id", PrefManager.getInstance(PrivateLessonActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL"));
            json.put("price_title", privateLesson.getCost().getPriceTitle());
            json.put("amount", privateLesson.getCost().getAmount());
            json.put("stripe_token", stripeToken);
            json.put("request_instructor", privateLesson.getRequestInstructor());
            json.put("email_receipt", emailReceipt);
            json.put("phone", privateLesson.getPhone());
            json.put("primary_date", BasicUtils.formatDateTimeLocalToUtcDate(primaryDate));
            json.put("organization_id", "-LVzAorNznazqqE8PSO9");

            // Only these two project ids add the firebase field; any other id leaves it out.
            if ("dojo-app-prod-02".equals(fbId) || "dojo-app-dev-02".equals(fbId) ) {
                json.put("firebase", "02");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs from the constructor, so the listener must be ready to receive calls as soon
        // as it is passed in.
        processRequest(json.toString());
    }

    private void processRequest(final String jsonRequest) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread, so the caller can show progress from this
                // call.
                callback.onRequesting(true);
            }

            @Override
            protected String doInBackground(Void... params) {
                // The returned message only reaches onPostExecute, because the outcome is already
                // reported inside post itself.
                return post(jsonRequest);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // This is called after onSuccess or onFailed, whatever the result.
                callback.onRequesting(false);

            }
        }.execute();
    }

    private String post(String json) {
        // The client is shared through AppController; execute below blocks, which is why post runs
        // off the main thread.
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        String url = ("Example Academy".equals("SAMPLE_DEV")) ?
                "https://staging.backend.example/api/student-resources" : "https://backend.example/api/student-resources";

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx response, an IO error or a bad body calls onFailed with its message.
            if (response.isSuccessful()) {
                String jsonResponse =  response.body().string();
                Log.d("response", jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A missing success, msg or data key throws JSONException and ends in onFailed
                    // with the exception's message.
                    isSuccess = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("msg");
                    if (isSuccess) {
                        // On success the data field holds the new lesson's id as a string.
                        String lessonId = jsonObject.getString("data");
                        callback.onSuccess(msg, lessonId);
                        return msg;
                    } else {
                        callback.onFailed(msg);
                        return msg;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                    return null;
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

    /**
     * Parses text in the picker's pattern and rewrites it as year-month-day hours-minutes-seconds;
     * text that does not parse is returned unchanged.
     */
    private String formatDate(String date) {
        SimpleDateFormat ft = new SimpleDateFormat("MMMM dd, yyyy hh.mm a");
        try {
            java.util.Date myDate = ft.parse(date);
            // 24-hour clock, since the output carries no AM/PM marker
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Implemented by the caller. onSuccess and onFailed arrive on the AsyncTask's background
     * thread, so any UI work in them must be posted to the main thread.
     */
    public interface LessonServiceListener {
        void onSuccess(String message, String lessonId);
        void onFailed(String message);
        void onRequesting(boolean loading);
    }

}
