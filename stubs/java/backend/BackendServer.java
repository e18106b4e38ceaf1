// Stand-in for the app's backend (the *.example hosts the code posts to): a small HTTP server on
// 127.0.0.1 that checks each request's fields, records what it receives in the database stand-in
// (FirebaseDatabase) where the app reads it back, and answers with the keys the callers read.
// Charges go through the Stripe stand-in: a customer's card must exist (unpaid otherwise).
// Database work runs on the main looper, so the host must keep idling it while a request runs.
package backend;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.stripe.android.CustomerSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    public static final String SIGN_UP_PATH = "/api/event-sign-up";

    private static HttpServer server;
    private static final List<Map<String, String>> OUTBOX = new CopyOnWriteArrayList<>();
    private static final Set<String> CUSTOMERS = ConcurrentHashMap.newKeySet();
    private static final AtomicLong INVOICES = new AtomicLong(System.currentTimeMillis() / 1000 % 10000000L * 10);

    /**
     * Starts the server once, on the loopback port of the setting "dojo.backend.port" (none: a free
     * one), and returns that port. GET /files/NAME serves the file NAME of the folder named by the
     * setting "dojo.files" (the file host of the documents and videos the database names).
     */
    public static synchronized int start() {
        if (server == null) {
            // Threads inherit daemon status from the thread that starts the server.
            Thread starter = new Thread(() -> {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dojo.backend.port", 0)), 0);
                    s.createContext("/", BackendServer::handle);
                    s.createContext("/files/", BackendServer::file);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                    server = s;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return server.getAddress().getPort();
    }

    /** The invitations /api/friend/invite accepted (what would be mailed), oldest first. */
    public static List<Map<String, String>> outbox() {
        return new ArrayList<>(OUTBOX);
    }

    private static void handle(HttpExchange exchange) {
        int status = 200;
        JSONObject answer;
        try {
            JSONObject req = parse(exchange);
            switch (exchange.getRequestURI().getPath()) {
                case "/api/create-stripe-customer": answer = createCustomer(); break;
                case "/api/create-ephemeral-key": answer = createKey(req); break;
                case "/api/student-resources": answer = reserve(req); break;
                case "/api/friend/invite": answer = invite(req); break;
                case "/shop/api/order": answer = order(req); break;
                case SIGN_UP_PATH: answer = signUp(req); break;
                default: status = 404; answer = fail("Not found.");
            }
        } catch (Exception e) {
            status = 500;
            answer = fail(String.valueOf(e.getMessage()));
        }
        try {
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void file(HttpExchange exchange) {
        try {
            String name = new java.io.File(exchange.getRequestURI().getPath()).getName();
            java.io.File file = new java.io.File(System.getProperty("dojo.files", "stubs/data/files"), name);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    java.nio.file.Files.copy(file.toPath(), out);
                }
            }
        } catch (Exception e) {
            // the client sees the connection close
        }
        exchange.close();
    }

    // ---- endpoints ----

    private static JSONObject createCustomer() throws JSONException {
        String id = "cus_" + random(14);
        CUSTOMERS.add(id);
        return new JSONObject().put("success", true).put("customerId", id);
    }

    /** Answers the ephemeral key object itself; it names the customer it is for. */
    private static JSONObject createKey(JSONObject req) throws JSONException {
        String missing = missing(req, "customerId", "version");
        if (missing != null) return fail(missing);
        String customer = req.getString("customerId");
        if (!CUSTOMERS.contains(customer)) return fail("No such customer: " + customer);
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("id", "ephkey_" + random(24)).put("object", "ephemeral_key")
                .put("secret", "ek_test_" + random(32)).put("created", now).put("expires", now + 3600)
                .put("livemode", false).put("associated_objects",
                        new JSONArray().put(new JSONObject().put("type", "customer").put("id", customer)));
    }

    /** A birthday or private-lesson reservation, recorded at resources_data/<key>. */
    private static JSONObject reserve(JSONObject req) throws Exception {
        String missing = missing(req, "type", "name", "email", "age", "phone", "price_title", "amount",
                "primary_date", "alternate_date", "school_id", "organization_id", "customer_id", "stripe_token");
        if (missing == null && "birthday".equals(req.optString("type"))) missing = missing(req, "number_of_guest");
        if (missing != null) return fail(missing);
        if (!"birthday".equals(req.getString("type")) && !"lesson".equals(req.getString("type"))) {
            return fail("Unknown reservation type.");
        }
        if (!CustomerSession.hasCard(req.getString("customer_id"), req.getString("stripe_token"))) return declined();

        double amount = req.getDouble("amount");
        Map<String, Object> record = new LinkedHashMap<>();
        for (String key : new String[]{"type", "name", "email", "age", "phone", "price_title", "amount",
                "primary_date", "alternate_date", "request_instructor", "special_request", "number_of_guest",
                "email_receipt", "school_id", "organization_id", "customer_id"}) {
            if (req.has(key)) record.put(key, plain(req.get(key)));
        }
        record.put("convenienceFee", fee("resource_settings", amount, true));
        record.put("date", now());
        record.put("invoice_number", String.valueOf(INVOICES.incrementAndGet()));
        String key = write(record, true, "resources_data");
        return new JSONObject().put("success", true).put("msg", "Reservation sent.").put("data", key);
    }

    /** An event sign-up, recorded at sign_up_data/<key>. */
    private static JSONObject signUp(JSONObject req) throws Exception {
        String missing = missing(req, "person", "event_id", "email", "stripe_token", "stripe_customer",
                "school_id", "sub_total");
        if (missing != null) return fail(missing);
        JSONArray persons = req.getJSONArray("person");
        if (persons.length() == 0) return fail("person is required.");
        String eventName = (String) read("events", req.getString("event_id")).child("title").getValue();
        if (eventName == null) return fail("No such event.");
        if (!CustomerSession.hasCard(req.getString("stripe_customer"), req.getString("stripe_token"))) return declined();

        double subTotal = req.getDouble("sub_total");
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("event_id", req.getString("event_id"));
        record.put("event_name", eventName);
        record.put("school_id", req.getString("school_id"));
        record.put("email", req.getString("email"));
        record.put("stripe_customer", req.getString("stripe_customer"));
        record.put("person", plain(persons));
        record.put("sub_total", subTotal);
        record.put("convenienceFee", fee("sign_up_settings", subTotal, false));
        // What the school receives, in cents.
        record.put("transfer_amount", Math.round(subTotal * 100));
        record.put("sign_up_date", now());
        record.put("invoice_number", String.valueOf(INVOICES.incrementAndGet()));
        String key = write(record, true, "sign_up_data");
        return new JSONObject().put("success", true).put("msg", "Sign up successful.").put("data", key);
    }

    /** A pro-shop order, recorded at shop/invoices/<school>/<number>. */
    private static JSONObject order(JSONObject req) throws Exception {
        String missing = missing(req, "items", "schoolId", "email", "stripe_customer", "token", "orgId");
        if (missing != null) return fail(missing);
        JSONArray items = req.getJSONArray("items");
        if (items.length() == 0) return fail("items is required.");
        double subTotal = 0;
        Map<String, Object> recordItems = new LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray orders = item.optJSONArray("orders");
            if (missing(item, "itemId") != null || orders == null || orders.length() == 0) {
                return fail("Each item needs itemId and orders.");
            }
            for (int j = 0; j < orders.length(); j++) {
                String m = missing(orders.getJSONObject(j), "size", "studentId");
                if (m != null) return fail(m);
            }
            Object price = read("shop", "items", item.getString("itemId")).child("price").getValue();
            if (price == null) return fail("No such item: " + item.getString("itemId"));
            subTotal += Double.parseDouble(price.toString()) * orders.length();
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("orders", plain(orders));
            recordItems.put(item.getString("itemId"), entry);
        }
        if (!CustomerSession.hasCard(req.getString("stripe_customer"), req.getString("token"))) return declined();

        Map<String, Object> record = new LinkedHashMap<>();
        record.put("items", recordItems);
        record.put("email", req.getString("email"));
        record.put("stripe_customer", req.getString("stripe_customer"));
        record.put("convenienceFee", fee("proshop_settings", subTotal, true));
        record.put("date", now());
        String table = req.getString("schoolId");
        String number = String.valueOf(INVOICES.incrementAndGet());
        write(record, false, "shop", "invoices", table, number);
        return new JSONObject().put("success", true).put("msg", "Order placed.")
                .put("invoiceNumber", table + "/" + number);
    }

    /** An invitation to a friend, kept in the outbox. */
    private static JSONObject invite(JSONObject req) throws JSONException {
        String missing = missing(req, "organization_id", "school_id", "student_name", "first_name", "last_name", "email");
        if (missing != null) return fail(missing);
        if (!req.getString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email.");
        Map<String, String> mail = new LinkedHashMap<>();
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            mail.put(key, req.getString(key));
        }
        OUTBOX.add(mail);
        return new JSONObject().put("success", true).put("msg", "Invitation sent.");
    }

    // ---- helpers ----

    /**
     * The convenience fee as the checkouts show it: the setting's flat fee, else its percentage of
     * the sub-total, plus the gross-up that covers Stripe's fee; reservations and the shop round
     * the total up to the cent, the event checkout shows it rounded.
     */
    private static double fee(String settingsNode, double subTotal, boolean roundTotalUp) throws Exception {
        DataSnapshot settings = read(settingsNode);
        DataSnapshot stripe = read("stripe_fee");
        double dollar = number(settings, "dollar_amount");
        double percent = number(settings, "percentage");
        double fee = dollar > 0 ? dollar : percent > 0 ? subTotal * (percent / 100) : 0;
        double total = (subTotal + number(stripe, "dollar_amount")) / (1 - number(stripe, "percentage") / 100) + fee;
        if (roundTotalUp) {
            return BigDecimal.valueOf(total).setScale(2, RoundingMode.UP).subtract(BigDecimal.valueOf(subTotal)).doubleValue();
        }
        return BigDecimal.valueOf(total - subTotal).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static double number(DataSnapshot snapshot, String child) {
        Object v = snapshot.child(child).getValue();
        return v == null ? 0 : Double.parseDouble(v.toString());
    }

    private static JSONObject parse(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        String body = bytes.toString("UTF-8");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json")) {
            return new JSONObject(body);
        }
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** The first field that is absent or blank, as a message, or null when all are there. */
    private static String missing(JSONObject req, String... keys) {
        for (String key : keys) {
            if (req.isNull(key) || req.opt(key).toString().trim().isEmpty()) {
                return key + " is required.";
            }
        }
        return null;
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("success", false).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject declined() {
        return fail("Your card was declined: the customer has no such payment source.");
    }

    /** JSON as the database takes it: objects as maps, arrays as maps keyed "0", "1", ... */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < a.length(); i++) map.put(String.valueOf(i), plain(a.get(i)));
            return map;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static DatabaseReference ref(String... path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String child : path) ref = ref.child(child);
        return ref;
    }

    private static DataSnapshot read(final String... path) throws Exception {
        final CompletableFuture<DataSnapshot> result = new CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        result.complete(snapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        result.completeExceptionally(new IllegalStateException(String.valueOf(error)));
                    }
                });
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Writes the record at the path (under a new push key when push) and returns its key. */
    private static String write(final Map<String, Object> record, final boolean push, final String... path) throws Exception {
        final CompletableFuture<String> key = new CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                DatabaseReference ref = push ? ref(path).push() : ref(path);
                ref.setValue(record);
                key.complete(ref.getKey());
            } catch (RuntimeException e) {
                key.completeExceptionally(e);
            }
        });
        return key.get(30, TimeUnit.SECONDS);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String random(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(UUID.randomUUID().toString().replace("-", ""));
        return s.substring(0, length);
    }
}
