/*
 * Builds and posts a system notification for a pushed message and counts how many were posted.
 * sendNotification raises a saved message counter and picks MainActivity as the tap target when
 * PrefManager.IS_APP_OPEN is set, SplashActivity otherwise. It wraps the target in a one-shot
 * PendingIntent and builds the notification with the launcher icon, default sound, expandable text
 * and a vibration pattern. On Android O and later it first registers a high-importance channel
 * that the notification is tied to. Each call gets a new id from NotificationID, so posts do not
 * replace one another.
 */
package com.alderen.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.SplashActivity;
import com.alderen.helper.PrefManager;

import java.util.concurrent.atomic.AtomicInteger;

public class NotifManager {

    // Method to build and send the notification to the user.
    public static void sendNotification(Context context, String title, String messageBody) {

        PrefManager prefManager = PrefManager.getInstance(context);
        // This counter is separate from the announcement counter the caller raises; e.g. a stored
        // 4 becomes 5.
        prefManager.save("com.alderen.jjTKD.SAVED_MSG_COUNTER", prefManager.getInt("com.alderen.jjTKD.SAVED_MSG_COUNTER") + 1);
        Intent intent;
        System.out.println("IS_APP_OPEN = " + String.valueOf(PrefManager.IS_APP_OPEN));
        if (PrefManager.IS_APP_OPEN) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target is brought forward
        // with the activities above it cleared, and a target already on top receives the intent
        // through onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The cast takes the low 32 bits of the current time in milliseconds, so PendingIntents
        // made at different moments get different request codes, and FLAG_ONE_SHOT lets each be
        // used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //Since Android Oreo notification channel is needed.
            // The message title becomes the channel's user-visible name; creating a channel whose
            // id already exists keeps its importance and only updates the name, so each later
            // title renames the same channel.
            NotificationChannel channel = new NotificationChannel("uscma_channel", title, NotificationManager.IMPORTANCE_HIGH);

            // The vibration pattern is a 1000 ms wait followed by on and off steps of 1000 ms
            // each; on O and later the channel's own sound and vibration settings apply instead of
            // the builder's.
            notificationBuilder = new NotificationCompat.Builder(context, "uscma_channel")
                    .setSmallIcon(R.drawable.ic_notif_logo)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setLargeIcon(logo)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.primary_dark))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setChannelId("uscma_channel");

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);

        } else {

            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notif_logo)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setLargeIcon(logo)
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.primary_dark))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        }

        // Ids start at 1 and rise within the process, so they begin again at 1 after the process
        // is recreated.
        notificationManager.notify(NotificationID.getID(), notificationBuilder.build());

    }

    static class NotificationID {
        /**
         * Shared by all calls; incrementAndGet is atomic, so concurrent callers get distinct ids.
         */
        private final static AtomicInteger counter = new AtomicInteger(0);

        public static int getID() {
            return counter.incrementAndGet();
        }
    }

}
