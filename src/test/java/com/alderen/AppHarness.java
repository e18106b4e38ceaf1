package com.alderen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alderen.db.DBHelper;
import com.alderen.helper.PrefManager;
import com.alderen.launch.Launcher;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

/**
 * What every test needs: a fresh database stand-in with the test's data, the backend stand-in,
 * and the app's singletons of an earlier test forgotten.
 */
public final class AppHarness {

    public static final String ORG = "-LVzAorNznazqqE8PSO9";

    private AppHarness() {
    }

    /** Starts a test on the given database (JSON, single quotes allowed). */
    public static void reset(String json) throws Exception {
        // Every single quote becomes a double quote, so the test data must not contain an
        // apostrophe inside a value.
        FirebaseDatabase.load(json.replace('\'', '"'));
        // The fields are private statics, so reflection clears them. The next getInstance then
        // builds a new one on this test's database instead of keeping the last test's.
        forget(PrefManager.class, "instance");
        forget(DBHelper.class, "instance");
        // The port comes from start(), so the backend address has to be set anew for every test.
        System.setProperty(AppController.BACKEND_SETTING, "http://127.0.0.1:" + BackendServer.start());
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /** Runs what is posted to the main thread, and the database stand-in's callbacks. */
    public static void idle() {
        // Running the looper for two seconds also runs posts that are delayed within that span,
        // not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits for work done off the main thread (HTTP calls), running the main thread meanwhile. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This polls at most 100 times, 50 ms apart, for about five seconds. On timeout it returns
        // without failing, so the caller's next assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One more pass runs the callbacks posted right after the condition became true.
        idle();
    }

    /** Starts the activity that {@code from} started, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started. The component class must match by its full
        // name.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** The visible view showing (or described by) this text, or null: as the start finds it. */
    public static View find(View view, String text) {
        return Launcher.find(view, text);
    }

    /** Clicks the visible view with this text, or its nearest clickable parent. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        Launcher.click(view);
        idle();
    }

    /** The value at a path of the database stand-in, read as the app reads it. */
    public static Object value(String path) {
        return Launcher.value(path);
    }

    /** Starts the activity that {@code from} started, then recreates it as a rotation does. */
    public static <T extends Activity> T nextRotated(Activity from, Class<T> expected) {
        // Unlike next, this does not check which activity the intent names.
        ActivityController<T> screen = Robolectric.buildActivity(expected, shadowOf(from).getNextStartedActivity()).setup();
        idle();
        T activity = screen.recreate().get();
        idle();
        return activity;
    }
}
