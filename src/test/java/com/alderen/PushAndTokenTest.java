/*
 * Feeds data messages to the messaging service and token refreshes to the instance-id service. It
 * then checks the preference counters, the posted notifications and the device record in the
 * database. The push helper builds a fresh service for each message and idles, so each message is
 * handled before the assertions. The notifications and opens helpers read back, through
 * Robolectric shadows, what has been posted and which activity each notification would start.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.firebase.FbMessagingService;
import com.alderen.helper.PrefManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndTokenTest {

    private static void push(String type, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", type);
        data.put("title", title);
        data.put("body", "Body of " + title);
        Robolectric.buildService(FbMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        AppHarness.idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String opens(Notification notification) {
        // Class name of the activity that the notification's tap intent would start.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aPushRaisesOnlyItsCounterAndAnAnnouncementNotifiesOpeningTheRightScreen() throws Exception {
        AppHarness.reset("{}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        // The announcement button is kept so the test can later see that the menu view was
        // replaced after the push.
        View menu = controller.get().findViewById(R.id.view_announcement_btn);
        PrefManager prefs = PrefManager.getInstance(controller.get());

        push("announcements", "Belt test");
        assertEquals(1, prefs.getInt(PrefManager.KEY_ANNOUNCEMENT_COUNTER));
        // An announcement raises only its own counter and posts one notification; while
        // MainActivity is alive, the notification opens MainActivity.
        assertEquals(1, notifications().size());
        assertEquals("Belt test", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(notifications().get(0)));
        assertNotSame(menu, controller.get().findViewById(R.id.view_announcement_btn));

        // An events push raises the events counter to 1 but leaves the announcement counter and
        // the notification count unchanged.
        push("events", "Open house");
        assertEquals(1, prefs.getInt(PrefManager.KEY_EVENTS_COUNTER));
        assertEquals(1, prefs.getInt(PrefManager.KEY_ANNOUNCEMENT_COUNTER));
        assertEquals(1, notifications().size());

        // Once MainActivity is destroyed, the next announcement takes its counter to 2, and its
        // notification, the second posted, opens the splash instead.
        controller.pause().stop().destroy();
        push("announcements", "Closed");
        assertEquals(2, prefs.getInt(PrefManager.KEY_ANNOUNCEMENT_COUNTER));
        assertEquals(SplashActivity.class.getName(), opens(notifications().get(1)));
    }

    @Test
    public void tokenRegistrationWritesTheDeviceRecordOnce() throws Exception {
        AppHarness.reset("{}");
        // Device records sit under devices, then the organization, then this install's token.
        String device = "devices/" + ORG + "/" + AppHarness.token();
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        AppHarness.idle();
        assertEquals("android", AppHarness.value(device + "/platform"));
        // A fresh device gets school id "0" and zeros for six badge sections, by organization and
        // by school; the database hands numbers back as Long, hence 0L.
        assertEquals("0", AppHarness.value(device + "/school_id"));
        for (String badge : new String[]{"announcements", "classSchedule", "contactUs", "events",
                "requirementVideos", "studentHandbook"}) {
            assertEquals(0L, AppHarness.value(device + "/badges/" + badge + "/byOrganization"));
            assertEquals(0L, AppHarness.value(device + "/badges/" + badge + "/bySchool"));
        }

        // The school id is changed remotely, and a second refresh must leave it at -north rather
        // than writing the defaults again.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child(device + "/school_id").setValue("-north");
        Robolectric.buildService(FbInstanceIdService.class).create().get().onTokenRefresh();
        AppHarness.idle();
        assertEquals("-north", AppHarness.value(device + "/school_id"));
    }
}
