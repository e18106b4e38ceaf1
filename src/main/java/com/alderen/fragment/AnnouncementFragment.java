/*
 * Shows the announcements for the school saved in preferences, kept live from Firebase Realtime
 * Database. Opening the view clears the launcher badge and the stored counter, binds the toolbar
 * and list views, and attaches a value listener to a query filtered by school_id. Each snapshot
 * rebuilds the whole list, sorts it by update time with the newest first, and switches between the
 * empty-state layout and the list. The query and listener are kept in fields so that onDestroyView
 * can detach the same listener. Both back controls return to the main menu through MainActivity's
 * fragment manager.
 */
package com.alderen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.adapter.AnnouncementAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Announcement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AnnouncementFragment extends Fragment implements View.OnClickListener {
    public static final String FRAG_TAG = "com.alderen.fragment.AnnouncementFragment";
    TextView tvBack;
    private TextView tvToolbarTitle;
    ImageView ivBack;
    private ImageView ivHome;
    LinearLayout llNoAnnouncements;
    AnnouncementAdapter announcementAdapter;
    private RecyclerView rvAnnouncementList;
    /**
     * Set in getAnnouncements and read in onDestroyView to remove the listener. This depends on
     * onCreateView having run first.
     */
    private Query announcementsQuery;
    private ValueEventListener announcementsListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_announcement, container, false);
        ShortcutBadger.removeCount(MainActivity.getInstance()); //remove current badge count
        // Stores 0 under the announcement counter key, together with the badge removal above.
        PrefManager.getInstance(MainActivity.getInstance()).save("com.alderen.jjTKD.KEY_ANNOUNCEMENT_COUNTER", 0);

        initView(rootView);
        return rootView;
    }

    private void initView(View v) {

        tvBack = (TextView) v.findViewById(R.id.tv_back);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvToolbarTitle = (TextView) v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.announcements));
        llNoAnnouncements = (LinearLayout) v.findViewById(R.id.ll_no_announcements);
        rvAnnouncementList = (RecyclerView) v.findViewById(R.id.rv_announcement_list);
        LinearLayoutManager llm = new LinearLayoutManager(MainActivity.getInstance());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvAnnouncementList.setLayoutManager(llm);
        // This must run after the views are bound, because the listener callbacks write to
        // llNoAnnouncements and rvAnnouncementList.
        getAnnouncements();
    }

    private void getAnnouncements() {
        String schoolId = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");


        DatabaseReference queryRef = AppController.getFBDatabaseReference().child("announcements");
        // Filtering is done by the query, so only children whose school_id equals the saved id
        // arrive in each snapshot.
        announcementsQuery = queryRef.orderByChild("school_id").equalTo(schoolId);
        // The listener fires once with the current data and again after every change, until it is
        // removed.
        announcementsListener = announcementsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<Announcement> _AnnouncementList;
                _AnnouncementList = new ArrayList<>(); //list of all announcements
                // Each field is cast to String. A missing child gives null, and a non-string value
                // makes the cast throw. The constructor receives the values in a different order
                // from the one in which they are read.
                for (DataSnapshot ds : snapshot.getChildren()) {
                    String
                            _created_at = (String) ds.child("created_at").getValue(),
                            _updated_at = (String) ds.child("updated_at").getValue(),
                            _message = (String) ds.child("message").getValue(),
                            _organization_id = (String) ds.child("organization_id").getValue(),
                            _title = (String) ds.child("title").getValue();

                    _AnnouncementList.add(new Announcement(_created_at, _message, _organization_id, _title, _updated_at));
                }

                // newest update first
                Collections.sort(_AnnouncementList, new Comparator<Announcement>() {
                    @Override
                    public int compare(Announcement announcement1, Announcement announcement2) {
                        // Parses updatedAt with the pattern yyyy-MM-dd HH:mm. On a parse failure
                        // the date keeps its new Date() value, so an unparsable or null timestamp
                        // sorts as the current time. If announcement1 is newer, announcement2's
                        // date compares lower, the result is negative, and announcement1 is placed
                        // first.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date _PrevDate = new Date(), _CurrentDate = new Date();
                        try {
                            _PrevDate = sdf.parse(String.valueOf(announcement1.getUpdatedAt()));
                            _CurrentDate = sdf.parse(String.valueOf(announcement2.getUpdatedAt()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return _CurrentDate.compareTo(_PrevDate);
                    }
                });


                // Every update starts from the empty state. A later snapshot with no matches
                // therefore hides a list that was shown before.
                llNoAnnouncements.setVisibility(View.VISIBLE);// show no announcement
                rvAnnouncementList.setVisibility(View.GONE); //hide announcement list
                if (_AnnouncementList.size() > 0) {
                    llNoAnnouncements.setVisibility(View.GONE);// hide no announcement
                    rvAnnouncementList.setVisibility(View.VISIBLE); //show announcement list
                    //set recyclerview
                    announcementAdapter = new AnnouncementAdapter(getActivity(), _AnnouncementList);
                    // A new adapter is built on each update and wrapped alpha inside scale, so the
                    // rows fade and scale in each time the data changes.
                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(announcementAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                    rvAnnouncementList.setAdapter(scaleAdapter);
                }


            }

            // The UI is left untouched on failure, so the views keep whatever the last successful
            // update set.
            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                System.out.println("Failed to read value." + error.toException());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon and the back text share one action, which switches to MainMenuFragment.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back: {

                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, FragmentTransaction.TRANSIT_NONE, 0);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops callbacks that would otherwise keep writing to this
        // fragment's destroyed views.
        announcementsQuery.removeEventListener(announcementsListener);
    }
}
