/*
 * Places a shop order as soon as it is constructed. The constructor stores the payment and school
 * details, groups the locally stored student selections into items with getProShopItems, builds
 * the JSON body with prepareJsonRequest and posts it on an AsyncTask. post reads the response's
 * success flag and invoice number, and reports through OnProShopRequest with onSuccess and the
 * invoice number or onFailed and a message. These callbacks run on the AsyncTask's background
 * thread, not on the main thread.
 */
package com.alderen.proshop;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.model.ProShopItems;
import com.alderen.model.ProShopOrder;
import com.alderen.model.ProShopStudent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProShopService {

    private boolean isSuccess = false;
    private String customerId, token, email;
    private String invoiceNumber;
    private String msg;
    private String SCHOOL_ID;

    /**
     * Content type used for the order body posted by post.
     */
    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OnProShopRequest callback;

    /**
     * Holds what getProShopItems returns, which is the proShopItems list itself, so both fields
     * refer to the same list after construction.
     */
    private List<ProShopItems> list = new ArrayList<>();
    private List<ProShopItems> proShopItems = new ArrayList<>();
    /**
     * Working list that getProShopItems fills for each new or extended item before wrapping it in
     * a ProShopItems.
     */
    private List<ProShopOrder> proShopOrders = null;

    private String fbId = AppController.getInstance().getFirebaseProjectId();

    public ProShopService(String customer_id,
                          String token,
                          String email,
                          String SCHOOL_ID,
                          OnProShopRequest listener) {

        this.callback = listener;
        this.customerId = customer_id;
        this.token = token;
        this.email = email;
        this.SCHOOL_ID = SCHOOL_ID;

        // Must come before prepareJsonRequest, which serialises list.
        list = getProShopItems();

        processRequest(prepareJsonRequest());
    }

    public interface OnProShopRequest {
        void onRequesting(boolean isRequesting);
        void onSuccess(String invNumber);
        void onFailed(String message);
    }

    private void processRequest(String jsonRequest) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // post blocks on the network here; its return value is not used, because the
                // results go out only through callback.
                return post(jsonRequest);
            }

        }.execute();
    }

    private String post(String json) {
        String BASE_URL = "";

        if ("Sample School".equals("SAMPLE_DEV")) {
            BASE_URL = "https://admin-dev.example/shop/api/order";
        } else {
            BASE_URL = "https://admin-prod.example/shop/api/order";
        }

        // The request uses the HTTP client shared through AppController.
        OkHttpClient myHttpClient = AppController.getInstance().getMyHttpClient();

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(BASE_URL)
                .post(body)
                .build();
        try {
            Response response = myHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();

                try {
                    JSONObject returnObj = new JSONObject(responseString);

                    // getString throws JSONException if "invoiceNumber" is absent, even when
                    // success is false. In that case onFailed fires and null is returned.
                    isSuccess = returnObj.getBoolean("success");
                    invoiceNumber = returnObj.getString("invoiceNumber");

                    // When success is false, onFailed receives msg rather than any text taken from
                    // the response.
                    if (isSuccess) {
                        callback.onSuccess(invoiceNumber);
                        return invoiceNumber;
                    } else {
                        callback.onFailed(msg);
                        return msg;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(msg);
                }
            } else {
                // A non-2xx response reports the HTTP status message, an IO error its own message.
                callback.onFailed(response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
        return null;
    }

    /**
     * Builds
     * {"items":[{"itemId","orders":[{"size","studentId"}]}],"schoolId","email","stripe_customer","token","orgId"}
     * and adds "firebase":"02" for two project ids. If a JSONException occurs, whatever was built
     * up to that point is still returned.
     */
    private String prepareJsonRequest() {
        JSONObject jsonObject = new JSONObject();
        try {

            JSONArray jsonArray = new JSONArray();
            for (ProShopItems items : list) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("itemId", items.getItemId());

                JSONArray ordersArray = new JSONArray();
                for (ProShopOrder orders : items.getProShopOrders()) {

                    JSONObject orderObject = new JSONObject();
                    orderObject.put("size", orders.getSize());
                    orderObject.put("studentId", orders.getStudentId());
                    ordersArray.put(orderObject);
                }
                // The item object is put into the array before "orders" is set, but the array
                // keeps the same object, so orders still appear in the output.
                jsonArray.put(itemObject);
                itemObject.put("orders", ordersArray);
            }
            jsonObject.put("items", jsonArray);

            jsonObject.put("schoolId", SCHOOL_ID);
            jsonObject.put("email", email);
            jsonObject.put("stripe_customer", customerId);
            jsonObject.put("token", token);

            jsonObject.put("orgId", "-LVzAorNznazqqE8PSO9");

            if ("YOUR_PROD_02_PROJECT_ID".equals(fbId) ||
                    "YOUR_DEV_02_PROJECT_ID".equals(fbId)) {

                jsonObject.put("firebase", "02");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    // Groups the stored student orders by shop item; a student already ordered for an item is skipped.
    private List<ProShopItems> getProShopItems() {
        // Rows are fetched for this device's token and SCHOOL_ID, one row per student selection of
        // an item.
        List<ProShopStudent> items = AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), SCHOOL_ID);

        for (ProShopStudent student : items) {
            if (items.size() > 0) {
                boolean isMatched = false;
                boolean isContained = false;
                int containedPos = 0;

                // For an item whose id matches the row, the order scan sets isMatched when that
                // student is already listed. The id check below then records its position and
                // stops the search.
                for (int x = 0; x < proShopItems.size(); x++) {
                    for (ProShopOrder o : proShopItems.get(x).getProShopOrders()) {
                        if (o.getStudentId().equals(student.getStudentId())) {
                            if (proShopItems.get(x).getItemId().equals(student.getProShopItemId())) {
                                isMatched = true;
                                isContained = false;
                                containedPos = 0;
                                break;
                            }
                        }
                    }

                    if (student.getProShopItemId().equals(proShopItems.get(x).getItemId())) {
                        isContained = true;
                        containedPos = x;
                        break;
                    }
                }

                // Example: rows (A,s1), (B,s2), (A,s3) give [A{s1}], then [A{s1}, B{s2}], then
                // [B{s2}, A{s1,s3}]. The extended item is removed and added again at the end, and
                // a repeated (A,s1) is skipped.
                if (!isMatched) {
                    if (isContained) {
                        List<ProShopOrder> prevOrders = proShopItems.get(containedPos).getProShopOrders();

                        ProShopOrder proShopOrder = new ProShopOrder();
                        proShopOrder.setSize(student.getGearSize());
                        proShopOrder.setStudentId(student.getStudentId());
                        prevOrders.add(proShopOrder);
                        proShopOrders = prevOrders;

                        proShopItems.remove(containedPos);
                    } else {
                        proShopOrders = new ArrayList<>();
                        ProShopOrder proShopOrder = new ProShopOrder();
                        proShopOrder.setSize(student.getGearSize());
                        proShopOrder.setStudentId(student.getStudentId());
                        proShopOrders.add(proShopOrder);
                    }

                    ProShopItems item = new ProShopItems();
                    item.setItemId(student.getProShopItemId());
                    item.setList(proShopOrders);
                    proShopItems.add(item);
                }
            }
        }
        return proShopItems;
    }
}
