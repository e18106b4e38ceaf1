package com.alderen.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;

public class MainMenuFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = "com.alderen.fragment.MainMenuFragment";

    private TextView tvToolbarTitle, tvAnnouncementCount, tvNewsEventCount, tvClassCount,
            tvVideosCount, tvStudentResourcesCount, tvContactCount;

    private static final int ANNOUNCEMENTS = 0;
    private static final int NEWS = 1;
    private static final int CLASS = 2;
    private static final int REQUIREMENTS = 3;
    private static final int STUDENT = 4;
    private static final int CONTACT = 5;

    Dialog passwordDialog;

    static int announcementCount = 0;
    static int newsEventCount = 0;
    static int classScheduleCount = 0;
    static int requirementVideoCount = 0;
    static int studentResourcesCount = 0;
    static int contactUsCount = 0;

    private final String BY_ORGANIZATION = "byOrganization", BY_SCHOOL = "bySchool";
    private String orgId = "-LVzAorNznazqqE8PSO9";
    // Null until the install's token is issued; the badges are then neither read nor reset.
    private String deviceId = FirebaseInstanceId.getInstance().getToken();
    private DatabaseReference announcementsRef, eventsRef, videosRef, handbookRef, deviceRef;
    private ValueEventListener announcementsListener, eventsListener, videosListener, handbookListener,
            classScheduleListener;

    private PrefManager preferences = PrefManager.getInstance(MainActivity.getInstance());

    boolean isAccessGranted = false;

    public MainMenuFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_menu, container, false);

        initView(v);

        return v;
    }

    private void initView(View v) {

        tvToolbarTitle = (TextView) v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.world_class));

        LinearLayout llEvents, llAnnouncements, llContactUs,
                llHandbook, llSchedule, llRequirementVideos;
        llEvents = (LinearLayout) v.findViewById(R.id.view_events_btn);
        llAnnouncements = (LinearLayout) v.findViewById(R.id.view_announcement_btn);
        llContactUs = (LinearLayout) v.findViewById(R.id.view_contact_btn);
        llHandbook = (LinearLayout) v.findViewById(R.id.view_handbook_btn);
        llSchedule = (LinearLayout) v.findViewById(R.id.view_schedule_btn);
        llRequirementVideos = (LinearLayout) v.findViewById(R.id.view_video_btn);

        tvAnnouncementCount = (TextView) v.findViewById(R.id.tv_announcement_count);
        tvNewsEventCount = (TextView) v.findViewById(R.id.tv_events_count);
        tvClassCount = (TextView) v.findViewById(R.id.tv_class_count);
        tvVideosCount = (TextView) v.findViewById(R.id.tv_videos_count);
        tvStudentResourcesCount = (TextView) v.findViewById(R.id.tv_resources_count);
        tvContactCount = (TextView) v.findViewById(R.id.tv_contact_count);

        llEvents.setOnClickListener(this);
        llAnnouncements.setOnClickListener(this);
        llContactUs.setOnClickListener(this);
        llHandbook.setOnClickListener(this);
        llSchedule.setOnClickListener(this);
        llRequirementVideos.setOnClickListener(this);

        if (deviceId != null) {
            initNotificationsBadges();
            badgeCounterForClassSchedule();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deviceId != null) {
            announcementsRef.removeEventListener(announcementsListener);
            eventsRef.removeEventListener(eventsListener);
            videosRef.removeEventListener(videosListener);
            handbookRef.removeEventListener(handbookListener);
            deviceRef.removeEventListener(classScheduleListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.view_announcement_btn:
                tvAnnouncementCount.setVisibility(View.GONE);
                if (deviceId != null) {
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("announcements").child("bySchool")
                            .setValue(0);
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("announcements").child("byOrganization")
                            .setValue(0);
                }
                if (!PrefManager.getInstance(MainActivity.getInstance())
                        .getBoolean("com.alderen.jjTKD.PWD_ANNOUNCEMENT")) {

                    if (!TextUtils.isEmpty(Commons.features.get("announcement"))) {

                        isAccessGranted = PrefManager.getInstance(MainActivity.getInstance())
                                .getBoolean("ACCESS_ANNOUNCEMENT");
                        if (!isAccessGranted) {

                            showPasswordDialog(ANNOUNCEMENTS, AnnouncementFragment.class);

                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(
                                    AnnouncementFragment.class, null, 0, 0);
                        }

                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(
                                AnnouncementFragment.class, null, 0, 0);
                    }

                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(
                            AnnouncementFragment.class, null, 0, 0);
                }

                break;

            case R.id.view_events_btn:
                boolean isEventsPasswordEntered = PrefManager.getInstance(MainActivity.getInstance())
                        .getBoolean("com.alderen.jjTKD.PWD_NEWS_EVENTS");

                tvNewsEventCount.setVisibility(View.GONE);
                if (deviceId != null) {
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("events").child("bySchool")
                            .setValue(0);
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("events").child("byOrganization")
                            .setValue(0);
                }

                if (!isEventsPasswordEntered) {
                    if (!TextUtils.isEmpty(Commons.features.get("event"))) {

                        isAccessGranted = PrefManager.getInstance(MainActivity.getInstance())
                                .getBoolean("ACCESS_EVENTS");
                        if (!isAccessGranted) {

                            showPasswordDialog(NEWS, EventNewsFragment.class);

                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(
                                    EventNewsFragment.class, null, 0, 0);
                        }

                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(
                                EventNewsFragment.class, null, 0, 0);
                    }

                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(
                            EventNewsFragment.class, null, 0, 0);
                }

                break;

            case R.id.view_contact_btn:
                if (!PrefManager.getInstance(MainActivity.getInstance())
                        .getBoolean("com.alderen.jjTKD.PWD_CONTACT")) {

                    if (!TextUtils.isEmpty(Commons.features.get("contact"))) {

                        isAccessGranted = PrefManager.getInstance(MainActivity.getInstance())
                                .getBoolean("ACCESS_CONTACT");
                        if (!isAccessGranted) {

                            showPasswordDialog(CONTACT, ContactsFragment.class);

                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(
                                    ContactsFragment.class, null, 0, 0);
                        }

                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(
                                ContactsFragment.class, null, 0, 0);
                    }

                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(
                            ContactsFragment.class, null, 0, 0);
                }

                break;

            case R.id.view_handbook_btn:
                if (deviceId != null) {
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("studentHandbook").child("bySchool")
                            .setValue(0);
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("studentHandbook")
                            .child(BY_ORGANIZATION).setValue(0);
                }
                if (!PrefManager.getInstance(MainActivity.getInstance())
                        .getBoolean("com.alderen.jjTKD.PWD_STUDENT_RESOURCES")) {

                    if (!TextUtils.isEmpty(Commons.features.get("resource"))) {

                        isAccessGranted = PrefManager.getInstance(MainActivity.getInstance())
                                .getBoolean("ACCESS_STUDENT");
                        if (!isAccessGranted) {

                            showPasswordDialog(STUDENT, StudentResourcesFragment.class);

                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(
                                    StudentResourcesFragment.class, null, 0, 0);
                        }

                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(
                                StudentResourcesFragment.class, null, 0, 0);
                    }

                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(
                            StudentResourcesFragment.class, null, 0, 0);
                }

                break;

            case R.id.view_schedule_btn:
                boolean isSchedulePasswordEntered = PrefManager.getInstance(MainActivity.getInstance())
                        .getBoolean("com.alderen.jjTKD.PWD_CLASS_SCHEDULE");
                if (deviceId != null) {
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("classSchedule").child("bySchool")
                            .setValue(0);
                }
                if (!isSchedulePasswordEntered) {
                    if (!TextUtils.isEmpty(Commons.features.get("schedule"))) {

                        isAccessGranted = PrefManager.getInstance(MainActivity.getInstance())
                                .getBoolean("ACCESS_SCHEDULE");
                        if (!isAccessGranted) {

                            showPasswordDialog(CLASS, ScheduleFragment.class);

                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(
                                    ScheduleFragment.class, null, 0, 0);
                        }

                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(
                                ScheduleFragment.class, null, 0, 0);
                    }

                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(
                            ScheduleFragment.class, null, 0, 0);
                }

                break;

            case R.id.view_video_btn:
                if (deviceId != null) {
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("requirementVideos")
                            .child("bySchool").setValue(0);
                    AppController.getFBDatabaseReference().child("devices").child(orgId)
                            .child(deviceId).child("badges").child("requirementVideos")
                            .child(BY_ORGANIZATION).setValue(0);
                }
                if (!PrefManager.getInstance(MainActivity.getInstance())
                        .getBoolean("com.alderen.jjTKD.PWD_VIDEO")) {

                    if (!TextUtils.isEmpty(Commons.features.get("video"))) {

                        isAccessGranted = PrefManager.getInstance(MainActivity.getInstance())
                                .getBoolean("ACCESS_VIDEO");
                        if (!isAccessGranted) {

                            showPasswordDialog(REQUIREMENTS, NewVideoFragment.class);

                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(
                                    NewVideoFragment.class, null, 0, 0);
                        }

                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(
                                NewVideoFragment.class, null, 0, 0);
                    }

                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(
                            NewVideoFragment.class, null, 0, 0);
                }

                break;
        }
    }

    private void showPasswordDialog(final int whichDialog, final Class<? extends Fragment> whichFragment) {
        passwordDialog = Commons.getPasswordDialog(MainActivity.getInstance(), whichDialog,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText etPassword = (EditText) passwordDialog
                                .findViewById(R.id.et_protected_password);
                        String strPassword = etPassword.getText().toString();

                        if (!TextUtils.isEmpty(strPassword)) {

                            boolean isGranted = false;

                            switch (whichDialog) {
                                case ANNOUNCEMENTS:
                                    if (Commons.features.get("announcement").equals(strPassword)) {
                                        isGranted = true;
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("ACCESS_ANNOUNCEMENT", true);
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("com.alderen.jjTKD.PWD_ANNOUNCEMENT", true);
                                    } else {
                                        if (Commons.features.containsKey("super_p") &&
                                                Commons.features.get("super_p").equals(strPassword)) {
                                            isGranted = true;
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("ACCESS_ANNOUNCEMENT", true);
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("com.alderen.jjTKD.PWD_ANNOUNCEMENT", true);
                                        }
                                    }
                                    break;

                                case NEWS:
                                    if (Commons.features.get("event").equals(strPassword)) {
                                        isGranted = true;
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("com.alderen.jjTKD.PWD_NEWS_EVENTS", true);
                                    } else {
                                        if (Commons.features.containsKey("super_p") &&
                                                Commons.features.get("super_p").equals(strPassword)) {
                                            isGranted = true;
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("com.alderen.jjTKD.PWD_NEWS_EVENTS", true);
                                        }
                                    }
                                    break;

                                case CLASS:
                                    if (Commons.features.get("schedule").equals(strPassword)) {
                                        isGranted = true;
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("com.alderen.jjTKD.PWD_CLASS_SCHEDULE", true);
                                    } else {
                                        if (Commons.features.containsKey("super_p") &&
                                                Commons.features.get("super_p").equals(strPassword)) {
                                            isGranted = true;
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("com.alderen.jjTKD.PWD_CLASS_SCHEDULE", true);
                                        }
                                    }
                                    break;

                                case REQUIREMENTS:
                                    if (Commons.features.get("video").equals(strPassword)) {
                                        isGranted = true;
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("com.alderen.jjTKD.PWD_VIDEO", true);
                                    } else {
                                        if (Commons.features.containsKey("super_p") &&
                                                Commons.features.get("super_p").equals(strPassword)) {
                                            isGranted = true;
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("com.alderen.jjTKD.PWD_VIDEO", true);
                                        }
                                    }
                                    break;

                                case STUDENT:
                                    if (Commons.features.get("resource").equals(strPassword)) {
                                        isGranted = true;
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("com.alderen.jjTKD.PWD_STUDENT_RESOURCES", true);
                                    } else {
                                        if (Commons.features.containsKey("super_p") &&
                                                Commons.features.get("super_p").equals(strPassword))
                                        {
                                            isGranted = true;
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("com.alderen.jjTKD.PWD_STUDENT_RESOURCES", true);
                                        }
                                    }
                                    break;

                                case CONTACT:
                                    if (Commons.features.get("contact").equals(strPassword)) {
                                        isGranted = true;
                                        PrefManager.getInstance(MainActivity.getInstance())
                                                .save("com.alderen.jjTKD.PWD_CONTACT", true);
                                    } else {
                                        if (Commons.features.containsKey("super_p") &&
                                                Commons.features.get("super_p").equals(strPassword)) {
                                            isGranted = true;
                                            PrefManager.getInstance(MainActivity.getInstance())
                                                    .save("com.alderen.jjTKD.PWD_CONTACT", true);
                                        }
                                    }
                                    break;
                            }

                            if (isGranted) {

                                passwordDialog.dismiss();
                                MainActivity.getInstance().get_fragmentManager().switchTo(
                                        whichFragment, null, 0, 0);

                            } else {
                                etPassword.setError("Password is incorrect.");
                            }

                        } else {
                            etPassword.setError("Password required to access this section.");
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passwordDialog.dismiss();
                    }
                });
        passwordDialog.show();
    }

    private void initNotificationsBadges() {

        tvAnnouncementCount.setVisibility(View.GONE);
        tvNewsEventCount.setVisibility(View.GONE);
        tvClassCount.setVisibility(View.GONE);
        tvVideosCount.setVisibility(View.GONE);
        tvStudentResourcesCount.setVisibility(View.GONE);
        tvContactCount.setVisibility(View.GONE);

        announcementsRef = AppController.getFBDatabaseReference().child("devices").child(orgId).child(deviceId)
                .child("badges").child("announcements");
        announcementsListener = announcementsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    long announcementCountOrg = snapshot.hasChild(BY_ORGANIZATION) ? (long) snapshot.child(BY_ORGANIZATION).getValue() : 0;
                    long announcementCountSch = snapshot.hasChild(BY_SCHOOL) ? (long) snapshot.child(BY_SCHOOL).getValue() : 0;

                    long totalAnnouncement = announcementCountOrg + announcementCountSch;

                    if (totalAnnouncement > 0) {
                        tvAnnouncementCount.setText(String.valueOf(totalAnnouncement));
                        tvAnnouncementCount.setVisibility(View.VISIBLE);
                    } else {
                        tvAnnouncementCount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        eventsRef = AppController.getFBDatabaseReference().child("devices").child(orgId).child(deviceId)
                .child("badges").child("events");
        eventsListener = eventsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    long newsCountOrg = 0;
                    if (snapshot.hasChild(BY_ORGANIZATION)) {
                        newsCountOrg = (long) snapshot.child(BY_ORGANIZATION).getValue();
                    }
                    long newsCountSch = 0;
                    if (snapshot.hasChild(BY_SCHOOL)) {
                        newsCountSch = (long) snapshot.child(BY_SCHOOL).getValue();
                    }

                    long totalNews = newsCountOrg + newsCountSch;

                    if (totalNews > 0) {
                        tvNewsEventCount.setText(String.valueOf(totalNews));
                        tvNewsEventCount.setVisibility(View.VISIBLE);
                    } else {
                        tvNewsEventCount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        videosRef = AppController.getFBDatabaseReference().child("devices").child(orgId).child(deviceId)
                .child("badges").child("requirementVideos");
        videosListener = videosRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    long videoCountOrg = snapshot.hasChild(BY_ORGANIZATION) ? (long) snapshot.child(BY_ORGANIZATION).getValue() : 0;
                    long videoCountSch = snapshot.hasChild(BY_SCHOOL) ? (long) snapshot.child(BY_SCHOOL).getValue() : 0;

                    long totalVideo = videoCountOrg + videoCountSch;

                    if (totalVideo > 0) {
                        tvVideosCount.setText(String.valueOf(totalVideo));
                        tvVideosCount.setVisibility(View.VISIBLE);
                    } else {
                        tvVideosCount.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        handbookRef = AppController.getFBDatabaseReference().child("devices").child(orgId).child(deviceId)
                .child("badges").child("studentHandbook");
        handbookListener = handbookRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    long resourceCountOrg = snapshot.hasChild(BY_ORGANIZATION) ? (long) snapshot.child(BY_ORGANIZATION).getValue() : 0;
                    long resourceCountSch = snapshot.hasChild(BY_SCHOOL) ? (long) snapshot.child(BY_SCHOOL).getValue() : 0;

                    long totalResource = resourceCountOrg + resourceCountSch;

                    if (totalResource > 0) {
                        tvStudentResourcesCount.setText(String.valueOf(totalResource));
                        tvStudentResourcesCount.setVisibility(View.VISIBLE);
                    } else {
                        tvStudentResourcesCount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void badgeCounterForClassSchedule() {
        deviceRef = AppController.getFBDatabaseReference().child("devices").child(orgId).child(deviceId);
        classScheduleListener = deviceRef
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        long classScheduleCountSch = 0;

                        if (dataSnapshot.hasChild("badges") &&
                                dataSnapshot.child("badges").child("classSchedule").hasChild(BY_SCHOOL)) {
                            classScheduleCountSch = (long) dataSnapshot.child("badges")
                                    .child("classSchedule").child(BY_SCHOOL).getValue();
                        }

                        if (classScheduleCountSch > 0) {
                            tvClassCount.setText(String.valueOf(classScheduleCountSch));
                            tvClassCount.setVisibility(View.VISIBLE);
                        } else {
                            tvClassCount.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

}
