/*
 * Drives the app's screens headlessly under Robolectric from a script of steps and reports where
 * it ends. main hands the script to the single JUnit run through a system property. start points
 * the app's HTTP client at BackendServer, opens SplashActivity and plays each step. After each
 * step it idles the main looper with real sleeps and follows newly started activities through a
 * static back stack that all follow calls share. print then dumps the visible texts, posted
 * notifications, backend outbox and this install's database record, and renders the shown root
 * view to a PNG.
 */
package com.alderen.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.AppController;
import com.alderen.SplashActivity;
import com.alderen.firebase.FbInstanceIdService;
import com.alderen.firebase.FbMessagingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * The start: plays the Android host's part under Robolectric. It loads the database file, starts
 * the backend stand-in, issues the install's token to the app as Firebase does on first start,
 * starts SplashActivity, follows the activities the app starts and plays the steps of its argument
 * (separated by '|'): a text taps the view showing or described by it (in the shown dialog,
 * else the screen),
 * "type:TEXT" types into the first empty field (else the first field), and
 * "push:TYPE:TITLE:BODY" plays the sender and Firebase: raises this device's badge TYPE/bySchool
 * in the database and hands the push message to FbMessagingService. Then it prints the screen it
 * ends on, the notifications and the device record, and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Path prefix of device records; the install's token is appended to reach this device's
     * record, so push and print only find it after start has had a token issued.
     */
    private static final String DEVICE = "devices/-LVzAorNznazqqE8PSO9/";

    /**
     * With no argument the property is "" and the run plays no steps, only opening the splash and
     * printing.
     */
    public static void main(String[] args) {
        // A setting, as the test below runs in Robolectric's own class loader
        System.setProperty("dojo.taps", args.length == 0 ? "" : args[0]);
        Result result = JUnitCore.runClasses(Launcher.class);
        // Each failure's trace is printed before exit, so a crash inside the app shows its stack.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run had no failures, else 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started here, so that it records into the app's database stand-in
        System.setProperty(AppController.BACKEND_SETTING, "http://127.0.0.1:" + BackendServer.start());
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        // Lets work posted by the token refresh run before the first activity is built.
        idle();
        // setup() takes the splash through create, start and resume; follow then picks up whatever
        // it started.
        Activity activity = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String steps = System.getProperty("dojo.taps", "");
        // The guard matters because "".split returns one empty string, which would become a tap on
        // "". The split takes a regex, so '|' is escaped; "Login|type:abc|push:news:Hi:There"
        // gives three steps.
        for (String text : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            if (text.startsWith("push:")) {
                // The limit of 4 keeps later colons in the body: "push:news:Hi:a:b" gives type
                // "news", title "Hi" and body "a:b".
                push(text.split(":", 4));
            } else if (text.startsWith("type:")) {
                // Prefers the first visible empty field in depth-first order, then any visible
                // field, so repeated type steps fill a form from the top down.
                EditText field = field(shown(activity), true);
                field = field != null ? field : field(shown(activity), false);
                if (field == null) {
                    System.out.println("No field to type into");
                    // A failed step stops the remaining steps, but the screen is still printed
                    // afterwards.
                    break;
                }
                System.out.println("Type: " + text.substring(5));
                // setText replaces the field's whole content rather than appending to it.
                field.setText(text.substring(5));
            } else {
                View view = find(shown(activity), text);
                if (view == null) {
                    System.out.println("No view shows \"" + text + "\"");
                    break;
                }
                System.out.println("Tap: " + text);
                click(view);
            }
            // Idling and then following after every step means the next step searches the screen
            // that this step led to.
            idle();
            activity = follow(activity);
        }
        print(activity);
    }

    private static void push(String[] step) {
        // For "push:news:…" the path ends in "/badges/news/bySchool" under this device's record.
        String badge = DEVICE + FirebaseInstanceId.getInstance().getToken() + "/badges/" + step[1] + "/bySchool";
        Object count = value(badge);
        // The database hands whole numbers back as Long, so 3 becomes 4, while an absent or
        // non-Long value restarts the count at 1.
        FirebaseDatabase.getInstance().getReference().child(badge).setValue(count instanceof Long ? (Long) count + 1 : 1L);
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", step[1]);
        data.put("title", step.length > 2 ? step[2] : "");
        data.put("body", step.length > 3 ? step[3] : "");
        System.out.println("Push: " + data);
        // The badge write is issued before the message is handed over, and a fresh service
        // instance is created for each push.
        Robolectric.buildService(FbMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Clicks the view, or its nearest clickable parent. */
    public static void click(View view) {
        // Climbs until a clickable view or the top view, whose parent is not a View; that top view
        // is clicked even if it is not clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The value at a path of the database stand-in, read as the app reads it. */
    public static Object value(String path) {
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals but must hand back the snapshot value.
        final Object[] out = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling the main looper delivers the single-value callback. If onCancelled fires instead,
        // null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    /** The shown dialog's views, else the activity's. */
    private static View shown(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is still showing; after dismissal the
        // activity's window is searched again.
        return (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    /**
     * Pre-order depth-first search for a visible EditText; isShown also requires every ancestor to
     * be visible. With empty true only fields of length 0 match, and it returns null when none
     * does.
     */
    private static EditText field(View view, boolean empty) {
        if (view instanceof EditText && view.isShown() && (!empty || ((EditText) view).length() == 0)) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), empty);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main thread for two seconds, giving background work (HTTP calls) one real second. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            // Alternating looper time with real sleeps lets background threads finish while the
            // main thread waits. The results they post to the main looper then run on the next
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop carries on with its remaining
                // rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Holds the activities below the current one: follow pushes the starter when it launches an
     * activity and pops while the current one is finishing. Being static, it carries nested starts
     * across every follow call.
     */
    private static final Deque<Activity> BACK_STACK = new ArrayDeque<>();

    /**
     * Starts each activity the current one starts, until none is started, allows what it asks
     * permission for, and returns to the activity below when it finishes.
     */
    private static Activity follow(Activity activity) {
        // Idling first makes pending work record its activity starts before they are read.
        idle();
        Intent next;
        // getNextStartedActivity consumes the intent it returns, so each start is handled once,
        // including those made by a newly built activity, because activity is reassigned below.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                System.out.println("Allowed: " + String.join(", ", asked.requestedPermissions));
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // An int array is zero-filled and PERMISSION_GRANTED is 0, so new int[n] reports
                // every asked permission as granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                idle();
                continue;
            }
            // Intents without a component, such as opening a link, are only logged and the current
            // activity stays in front.
            if (next.getComponent() == null) {
                System.out.println("Asked outside the app: " + next.getAction() + " " + next.getDataString());
                continue;
            }
            System.out.println("Started: " + next.getComponent().getShortClassName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(next), next).setup();
            BACK_STACK.push(activity);
            activity = controller.get();
            idle();
        }
        // Pops past every finishing activity, so if Main finishes after Splash started it and
        // finished, both are skipped. If the stack empties, the finishing activity itself is
        // returned.
        while (activity.isFinishing() && !BACK_STACK.isEmpty()) {
            activity = BACK_STACK.pop();
            System.out.println("Back to: " + activity.getClass().getSimpleName());
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class named by the intent but not on the classpath fails the run through
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that prunes GONE and INVISIBLE subtrees, checks a view before its
     * children and returns the first match or null.
     */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||, so the text test applies only to TextViews, while the
        // content-description test applies to any view. Text is trimmed before comparing, so " OK
        // " matches step "OK".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends one two-space-indented line per visible non-empty text, EditText contents included,
     * plus a line for any set error, walking children in order.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            out.append("  error: ").append(((TextView) view).getError()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(Activity activity) throws Exception {
        View root = shown(activity);
        StringBuilder out = new StringBuilder();
        texts(root, out);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (root == activity.getWindow().getDecorView() ? "" : " (dialog)") + "\n" + out);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)
                    + " (opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName() + ")");
        }
        // The outbox is printed only when it holds something.
        if (!BackendServer.outbox().isEmpty()) {
            System.out.println("Backend outbox (invitations it would mail): " + BackendServer.outbox());
        }
        System.out.println("Device record: " + value(DEVICE + FirebaseInstanceId.getInstance().getToken()));
        // The bitmap takes the root view's laid-out size, and drawing the root captures the dialog
        // or the activity, whichever shown returned.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The dojo.screen property picks the output path, and the missing parent directories are
        // created first.
        String picture = System.getProperty("dojo.screen", "target/screen.png");
        new java.io.File(picture).getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Picture: " + picture);
    }
}
