/*
 * Handles each incoming data message by its notification_type. An announcement sets the launcher
 * badge, posts a system notification and raises a saved counter. Each of the other five known
 * types only raises its own saved counter, and any other value raises none. Afterwards, if
 * MainActivity.getInstance returns an activity, its badges are refreshed on the UI thread so they
 * show the new counts.
 */
package com.alderen.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alderen.MainActivity;
import com.alderen.helper.PrefManager;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FbMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FbMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Print the FCM message payload.
        if (remoteMessage.getData() != null) {
            System.out.println("TITLE: " + remoteMessage.getData().get("title"));
            System.out.println("MESSAGE: " + remoteMessage.getData().get("body"));
            System.out.println("NOTIFICATION_TYPE: " + remoteMessage.getData().get("notification_type"));
        }

        String notificationType = remoteMessage.getData().get("notification_type");
        //A missing notification type is treated as empty.
        if (notificationType == null) {
            notificationType = "";
        }
        PrefManager prefManager = new PrefManager(this);

        // A switch on a String compares with equals and throws NullPointerException on null, which
        // is why a missing type was replaced by "" first.
        switch (notificationType) {
            case "announcements":
                // ShortcutBadger sets the count rather than adding to it, so several announcements
                // still show 1 on the launcher icon.
                ShortcutBadger.applyCount(this, 1);
                NotifManager.sendNotification(this,
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("body"));
                // The stored value plus one is written back, e.g. 2 becomes 3; updateBadges below
                // is what shows the new count.
                prefManager.save("com.alderen.jjTKD.KEY_ANNOUNCEMENT_COUNTER", prefManager.getInt("com.alderen.jjTKD.KEY_ANNOUNCEMENT_COUNTER") + 1);
                break;

            case "events":
                prefManager.save("com.alderen.jjTKD.KEY_EVENTS_COUNTER", prefManager.getInt("com.alderen.jjTKD.KEY_EVENTS_COUNTER") + 1);
                break;

            case "classSchedule":
                prefManager.save("com.alderen.jjTKD.KEY_CLASS_COUNTER", prefManager.getInt("com.alderen.jjTKD.KEY_CLASS_COUNTER") + 1);
                break;

            case "contactUs":
                prefManager.save("com.alderen.jjTKD.KEY_CONTACT_US_COUNTER", prefManager.getInt("com.alderen.jjTKD.KEY_CONTACT_US_COUNTER") + 1);
                break;

            case "requirementVideos":
                prefManager.save("com.alderen.jjTKD.KEY_VIDEO_COUNTER", prefManager.getInt("com.alderen.jjTKD.KEY_VIDEO_COUNTER") + 1);
                break;

            case "studentHandbook":
                prefManager.save("com.alderen.jjTKD.KEY_RESOURCES_COUNTER", prefManager.getInt("com.alderen.jjTKD.KEY_RESOURCES_COUNTER") + 1);
                break;

            default:
        }

        //Refresh the badges only while MainActivity is available.
        if (MainActivity.getInstance() != null) {
            // onMessageReceived runs off the main thread, so the badge update that touches views
            // is posted to the UI thread.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getInstance().updateBadges();
                }
            });
        }
    }

}
