/*
 * Registers the device in the Firebase Realtime Database when a new messaging token is issued.
 * onTokenRefresh passes the token to sendRegistrationToServer. That method stops if a saved
 * install flag is set or no token exists. Otherwise it builds a Device with six badge sections,
 * the DojoConfig platform and school id "0". A single-value read of the devices node then writes
 * that Device under the token as its key and sets the flag, so later refreshes skip registration.
 */
package com.alderen.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alderen.AppController;
import com.alderen.badges.Announcement;
import com.alderen.badges.Badges;
import com.alderen.badges.ClassSchedule;
import com.alderen.badges.ContactUs;
import com.alderen.badges.Device;
import com.alderen.badges.Events;
import com.alderen.badges.RequirementVideos;
import com.alderen.badges.StudentHandbook;
import com.alderen.helper.DojoConfig;
import com.alderen.helper.PrefManager;

public class FbInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "FbInstanceIdService";
    /**
     * Assigned in sendRegistrationToServer and used again inside the listener callback, which runs
     * after that method has returned.
     */
    private PrefManager prefManager;

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //send FCM token to server
        sendRegistrationToServer(refreshedToken, "");

    }

    private void sendRegistrationToServer(final String token, String deviceId) {

        prefManager = PrefManager.getInstance(this);
        boolean isAppInstalled = prefManager.getBoolean("com.alderen.jjTKD.APP_INSTALLED_TRACKER");
        final String instanceID = FirebaseInstanceId.getInstance().getToken();
        // getToken returns null before a token is ready; a later refresh registers it then.
        if (isAppInstalled || instanceID == null || instanceID.isEmpty()) {
            // The device is already registered, or there is no token yet
            return;
        }
        final Device device = new Device();
        final Badges badges = new Badges();
        // Each badge section is created with the arguments (0, 0) and attached to badges before
        // device is written.
        Announcement announcement = new Announcement(0, 0);
        ClassSchedule classSchedule = new ClassSchedule(0, 0);
        ContactUs contactUs = new ContactUs(0, 0);
        Events events = new Events(0, 0);
        RequirementVideos requirementVideos = new RequirementVideos(0, 0);
        StudentHandbook studentHandbook = new StudentHandbook(0, 0);
        badges.setAnnouncement(announcement);
        badges.setClassSchedule(classSchedule);
        badges.setContactUs(contactUs);
        badges.setEvents(events);
        badges.setRequirementVideos(requirementVideos);
        badges.setStudentHandbook(studentHandbook);

        device.setBadges(badges);
        device.setPlatform(DojoConfig.PLATFORM);
        device.setSchool_id("0");
        //"-LVzAorNznazqqE8PSO9" is the node in the Firebase Database that holds this app's devices
        AppController.getFBDatabaseReference().child("devices").child("-LVzAorNznazqqE8PSO9").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is not read; the finished read only serves to trigger the write
                // below.
                System.out.println("PUSH DEVICE TOKEN: " + token);
                AppController.getFBDatabaseReference().child("devices").child("-LVzAorNznazqqE8PSO9").child(token).setValue(device);
                // The flag is set only in onDataChange, so if the read is cancelled it stays unset
                // and the next token refresh tries registration again.
                prefManager.save("com.alderen.jjTKD.APP_INSTALLED_TRACKER", true); // Track whether the app is already installed or not
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
