/*
 * Application subclass that records itself in a static field on create and lazily builds one
 * DBAccess and one OkHttpClient on first request, reusing them afterwards. When the dojo.backend
 * setting parses as a URL, the client gets an interceptor that rewrites each request's scheme,
 * host and port to it while keeping path, query, headers and body.
 */
package com.alderen;

import android.app.Application;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.alderen.db.DBAccess;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: holds the app's database reference, local database access and HTTP client.
 */
public class AppController extends Application {

    /**
     * Setting that points every request of the app's HTTP client at one backend, e.g.
     * http://127.0.0.1:8080; without it the client goes to the hosts the code names.
     */
    public static final String BACKEND_SETTING = "dojo.backend";

    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static AppController mInstance;

    private DBAccess dbAccess;
    private OkHttpClient myHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static DatabaseReference getFBDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public DBAccess getDbAccess() {
        // Built on first use and reused by every later call.
        if (dbAccess == null) {
            dbAccess = new DBAccess(this);
        }
        return dbAccess;
    }

    public OkHttpClient getMyHttpClient() {
        if (myHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // HttpUrl.parse returns null for the empty default or an unparsable value, and then no
            // interceptor is added.
            final HttpUrl backend = HttpUrl.parse(System.getProperty(BACKEND_SETTING, ""));
            if (backend != null) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Only scheme, host and port change: with a setting on port 8080, an https
                        // request on port 443 leaves as http on 8080 with the same path and query.
                        HttpUrl url = request.url().newBuilder().scheme(backend.scheme())
                                .host(backend.host()).port(backend.port()).build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                });
            }
            myHttpClient = builder.build();
        }
        return myHttpClient;
    }

    public String getFirebaseProjectId() {
        // The project id comes from the string resources, not from the database reference.
        return getString(R.string.firebase_project_id);
    }
}
