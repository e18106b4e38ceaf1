/*
 * Shows one combined, sorted list of news items and events for the school id saved in preferences,
 * kept live from Firebase Realtime Database. getNews and getEvents each attach a value listener
 * that rebuilds its own list, headed by a header item, and then calls requestingCallback. That
 * callback merges both lists, sorts them and installs a new adapter. Separate child listeners on
 * the same data only ask MainActivity to refresh badges. The progress dialog shown in initView is
 * dismissed by the callback, and onDestroyView detaches all four listeners.
 */
package com.alderen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.EventDetailsActivity;
import com.alderen.EventReceiptActivity;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.adapter.EventNewsAdapter;
import com.alderen.helper.BasicUtils;
import com.alderen.helper.PrefManager;
import com.alderen.model.ItemNewsEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * Row view types used below: 1 is the news header, 2 a news item, 3 the events header and 4 an
 * event item.
 */
public class EventNewsFragment extends Fragment implements View.OnClickListener{

    public static final String FRAG_TAG = EventNewsFragment.class.getName();
    private TextView tvToolbarTitle, tvToolbarEventReceipts;
    private RecyclerView rvNewsEvents;
    /**
     * itemNewsList and itemEventList are replaced whenever their listener delivers, and stay null
     * until the first delivery. itemNewsEventList is a fresh merged copy built on each callback
     * and handed to the adapter.
     */
    private List<ItemNewsEvent> itemNewsEventList, itemNewsList, itemEventList;
    private EventNewsAdapter eventNewsAdapter;
    private ImageView ivHome;
    String school_id;
    private ProgressDialog pd;
    LinearLayout llNoEvents;
    /**
     * Overwritten for every event child inside the getEvents loop, so after a delivery it holds
     * the end_date of the last child read.
     */
    private String endDate = "";
    private int cntr = 0;
    /**
     * These queries and listeners are kept only so onDestroyView can detach each listener from the
     * same query it was added to.
     */
    private Query newsQuery, eventsBadgeQuery;
    private DatabaseReference eventsRef;
    private ValueEventListener newsListener, eventsListener;
    private ChildEventListener newsBadgeListener, eventsBadgeListener;

    /**
     * Called by both value listeners once their list is rebuilt, and assigned in initView.
     */
    private OnRequestingNewsEvent requestingCallback;

    /**
     * Single hook that the news and events listeners share to trigger the merge, sort and
     * redisplay.
     */
    public interface OnRequestingNewsEvent{
        void onRequestNewsAndEvents();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_event, container, false);

        tvToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        tvToolbarEventReceipts = (TextView) view.findViewById(R.id.tv_event_receipts);
        tvToolbarTitle.setText(getResources().getString(R.string.events));
        // school_id must be read before initView, because getNews and the events badge query use
        // it as their equalTo filter.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");

        // The events counter in preferences goes back to zero each time this view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save("com.alderen.jjTKD.KEY_EVENTS_COUNTER",0);


        initView(view);
        return view;
    }

    TextView tvBack;
    ImageView ivBack;

    private void initView(View view) {
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        view.findViewById(R.id.tv_event_receipts).setOnClickListener(this);

        llNoEvents = (LinearLayout) view.findViewById(R.id.ll_no_events);
        rvNewsEvents = (RecyclerView) view.findViewById(R.id.rv_news_events);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());
        rvNewsEvents.setLayoutManager(layoutManager);

        // The dialog cannot be cancelled, so it stays up until requestingCallback runs for the
        // first time.
        showProgressDialog();

        getNews();
        getEvents();

        // Both listeners are attached before this assignment. This relies on Firebase delivering
        // their data later on the main thread, after initView has returned.
        requestingCallback = new OnRequestingNewsEvent() {
            @Override
            public void onRequestNewsAndEvents() {

                // News is added first and events after it, each with its header item. Any list
                // that has not arrived yet (still null) is skipped.
                itemNewsEventList = new ArrayList<>();

                if (itemNewsList != null){
                    for (ItemNewsEvent item : itemNewsList){
                        itemNewsEventList.add(item);
                    }
                }

                if (itemEventList != null) {
                    for (ItemNewsEvent item : itemEventList) {
                        itemNewsEventList.add(item);
                    }
                }

                // The empty view is the default and is swapped for the list below when the merged
                // list has items.
                llNoEvents.setVisibility(View.VISIBLE);
                rvNewsEvents.setVisibility(View.GONE);

                if (itemNewsEventList.size() > 0) {
                    // Only pairs of the same item type are ordered. News items compare newest
                    // first and event items soonest first. Any other pair, including headers and
                    // mixed pairs, compares as equal, and Collections.sort is stable.
                    Collections.sort(itemNewsEventList, new Comparator<ItemNewsEvent>() {@Override
                    public int compare(ItemNewsEvent o1, ItemNewsEvent o2) {
                        try {
                            DateFormat f;
                            // For news items, schedule holds created_at, which is why the pattern
                            // here includes seconds.
                            if (o1.getViewType() == 2 && o2.getViewType() == 2){
                                // news: newest first
                                f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                System.out.println("NEWS DATE = "+o2.getSchedule()+" // "+o1.getSchedule());
                                // Swapping o2 and o1 reverses the natural date order, which puts
                                // later news first.
                                return f.parse(o2.getSchedule()).compareTo(f.parse(o1.getSchedule()));
                            }
                            else if (o1.getViewType() == 4 && o2.getViewType() == 4) {
                                // events: soonest first
                                f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                System.out.println("EVENTS DATE = "+o2.getSchedule()+" // "+o1.getSchedule());
                                // Normal o1-before-o2 order, so the earliest scheduled event comes
                                // first.
                                return f.parse(o1.getSchedule()).compareTo(f.parse(o2.getSchedule()));
                            }
                            else {
                                return 0;
                            }
                        } catch (Exception e) {
                            // A missing date or one that fails to parse keeps the pair's order.
                            return 0;
                        }
                    }
                    });

                    llNoEvents.setVisibility(View.GONE);
                    rvNewsEvents.setVisibility(View.VISIBLE);
                    // A new adapter is built on every callback, so an update from either listener
                    // redraws the whole list.
                    eventNewsAdapter = new EventNewsAdapter(itemNewsEventList);
                    eventNewsAdapter.SetOnItemClickListener(new EventNewsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, ItemNewsEvent itemNewsEvent) {
                            // This flag is saved before the details screen is started.
                            PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                            System.out.println("EVENT DATE: "+itemNewsEvent.getSchedule());
                            Intent i = new Intent(MainActivity.getInstance(), EventDetailsActivity.class);
                            // The schedule is sent twice: once reformatted by BasicUtils here, and
                            // once raw as EVENT_REAL_DATE.
                            i.putExtra("EVENT_DATE",BasicUtils.changeDateFormat(itemNewsEvent.getSchedule()));
                            i.putExtra("EVENT_DATE_END",BasicUtils.changeDateFormat(itemNewsEvent.getEnd_date()));
                            i.putExtra("EVENT_TITLE",itemNewsEvent.getTitle());
                            i.putExtra("EVENT_DETAILS",itemNewsEvent.getDescription());
                            i.putExtra("EVENT_REAL_DATE",itemNewsEvent.getSchedule());
                            // Numeric fields are sent as strings, so the details screen receives
                            // text rather than numbers.
                            i.putExtra("EVENT_RSVP",String.valueOf(itemNewsEvent.getRsvp()));
                            i.putExtra("EVENT_ID",String.valueOf(itemNewsEvent.getRsvpId()));
                            i.putExtra("EVENT_SIGNUP_COST",String.valueOf(itemNewsEvent.getSignUpCost()));
                            i.putExtra("EVENT_CK_EDITOR",String.valueOf(itemNewsEvent.getIsCkeEditor()));
                            i.putExtra("EVENT_UPDATED_AT",BasicUtils.changeDateFormat(itemNewsEvent.getUpdated_at()));
                            MainActivity.getInstance().startActivity(i);
                        }
                    });
                    // The plain adapter is set and then replaced by the scale-in wrapper around
                    // the alpha-in wrapper. eventNewsAdapter still holds the data, so it is the
                    // one that gets notified.
                    rvNewsEvents.setAdapter(eventNewsAdapter);
                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(eventNewsAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                    rvNewsEvents.setAdapter(scaleAdapter);
                    eventNewsAdapter.notifyDataSetChanged();
                }

                // This runs on every delivery from either listener, not only the first one.
                pd.dismiss();
                }
            };
    }

    /**
     * The news query filters on the server by exact school_id match.
     */
    private void getNews() {
        newsQuery = AppController.getFBDatabaseReference().child("news").orderByChild("school_id").equalTo(school_id);
        newsListener = newsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                itemNewsList = new ArrayList<>();

                // Header row of type 1, with empty fields and a zero cost and rsvp. It is always
                // the first entry of itemNewsList.
                ItemNewsEvent itemNewsEvent = new ItemNewsEvent(1, "NEWS", "", "", "", "", "", "",0,"",0,"","false");
                itemNewsList.add(itemNewsEvent);

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    String description = (String)childDataSnapshot.child("description").getValue();
                    String organization_id = (String)childDataSnapshot.child("organization_id").getValue();
                    String title = (String)childDataSnapshot.child("title").getValue();
                    String createdAt = (String)childDataSnapshot.child("created_at").getValue();
                    String updatedAt = childDataSnapshot.child("updated_at").getValue(String.class);
                    // Defaults to "false" when the isCkEditor child is absent.
                    String isCkEditor = "false";
                    if (childDataSnapshot.hasChild("isCkEditor")) {
                        isCkEditor = (String) childDataSnapshot.child("isCkEditor").getValue();
                    }

                    // createdAt is passed both as the created date and as the schedule field,
                    // which is what the sort and the click handler read.
                    ItemNewsEvent itemNews = new ItemNewsEvent(2, "ITEM_NEWS", createdAt, description, organization_id,createdAt,title, updatedAt,0,"",0,"",isCkEditor);
                    itemNewsList.add(itemNews);
                }

                // The merged list is rebuilt even if the query returned no news, because the
                // header row is still present.
                requestingCallback.onRequestNewsAndEvents();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to read value." + databaseError.toException());

            }
        });

        // Firebase calls onChildAdded once for each existing matching child when the listener
        // attaches, and again for each later addition. So updateBadges runs once per news item at
        // startup.
        newsBadgeListener = newsQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // updateBadges is posted to the UI thread of MainActivity.
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().updateBadges();
                    }
                });
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }
            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }
            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChild) {
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }


    /**
     * The query reads the whole events node, unlike the news query. School filtering and expiry
     * are applied per child in the loop below.
     */
    private void getEvents(){
        eventsRef = AppController.getFBDatabaseReference().child("events");
        eventsListener = eventsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                itemEventList = new ArrayList<>();

                // Header row of type 3. It is always the first entry of itemEventList.
                ItemNewsEvent eventTitleItem = new ItemNewsEvent(3, "EVENTS", "", "", "", "", "", "",0,"",0,"","false");
                itemEventList.add(eventTitleItem);

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    long signUpCost = 0;
                    // The child key is kept as rsvpId and later sent as EVENT_ID.
                    String rsvpId = childDataSnapshot.getKey();
                    String description = (String)childDataSnapshot.child("description").getValue();
                    String organization_id = (String)childDataSnapshot.child("organization_id").getValue();
                    String title = (String)childDataSnapshot.child("title").getValue();
                    String schedule = (String)childDataSnapshot.child("schedule").getValue();
                    String createdAt = (String)childDataSnapshot.child("created_at").getValue();
                    String updatedAt = (String)childDataSnapshot.child("updated_at").getValue();
                    String isCkEditor = "false";
                    if (childDataSnapshot.hasChild("isCkEditor")) {
                        isCkEditor = (String)childDataSnapshot.child("isCkEditor").getValue();
                    }
                    // Firebase returns whole numbers as Long, so 25 yields 25. A value such as
                    // 25.5 comes back as Double, the cast throws, and the cost stays 0. A missing
                    // or null value also leaves 0.
                    if (childDataSnapshot.hasChild("sign_up_cost")) {
                        try {
                            if (childDataSnapshot.child("sign_up_cost").getValue() != null) {
                                signUpCost = (long) childDataSnapshot.child("sign_up_cost").getValue();
                                System.out.println("SIGN UP COST:" + signUpCost);
                            }
                        }catch (Exception e){
                            signUpCost = 0;
                        }

                    }

                    endDate = (String)childDataSnapshot.child("end_date").getValue();

                    int rsvp = 0;
                    try{
                        if  (childDataSnapshot.child("rsvp") != null){
                            // A value of 3 or "3" both parse to 3. A missing rsvp becomes the text
                            // "null", which fails to parse and leaves 0.
                            rsvp = Integer.parseInt(String.valueOf(childDataSnapshot.child("rsvp").getValue()));
                        }
                    } catch (Exception e){
                        rsvp = 0;
                    }

                    // events without a valid end date are treated as expired
                    boolean isExpired = false;
                    // A null, empty or single-space end date counts as expired.
                    if (TextUtils.isEmpty(endDate) || endDate.equals(" ")){
                        isExpired = true;
                    }else {
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try{
                            if (!TextUtils.isEmpty(endDate)){
                                // The first try uses the seconds pattern. The event is expired if
                                // the current time is past the end date.
                                Date convertedCurrentDate = sdf2.parse(endDate);
                                Date currentDate = new Date();
                                isExpired = currentDate.after(convertedCurrentDate);
                            }
                        }catch (ParseException e){
                            e.printStackTrace();
                            isExpired = true;
                            if (!TextUtils.isEmpty(endDate)){
                                Date convertedDate = null;
                                try {
                                    convertedDate = sdf3.parse(endDate);
                                    isExpired = false;

                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                    isExpired = true;
                                }
                                Date currentDate = new Date();
                                if (convertedDate != null && currentDate.after(convertedDate)){
                                    isExpired = true;
                                }
                            }


                        }
                    }

                    // Events with no school_id child are never added.
                    if (childDataSnapshot.hasChild("school_id")) {
                        // toString lets numeric ids compare as text too.
                        String currentSchoolID = childDataSnapshot.child("school_id").getValue().toString();
                        if (!currentSchoolID.equals("")) {
                            // Each comma-separated part is compared exactly, with no trimming. For
                            // example, with a saved school s2 the value "s1,s2" splits into s1 and
                            // s2, and s2 matches, so the event is added. Each matching part adds
                            // one item.
                            if (currentSchoolID.contains(",")){
                                String[] childIDs = currentSchoolID.split(",");
                                for (int i=0; i < childIDs.length; i++){
                                    if(!isExpired && childIDs[i].equals(school_id)){
                                        Log.d("abcdef","FROM MULTIPLE SCHOOL " + title);
                                        addToItemEventList(eventTitleItem,createdAt,description,organization_id,title,schedule,updatedAt,rsvp,rsvpId,signUpCost,endDate,isCkEditor);
                                    }
                                }
                            }
                            // Whole-value equality. A comma list matches here only if the saved id
                            // is that entire string.
                            if(!isExpired && currentSchoolID.equals(school_id)) {
                                Log.d("abcdef","SPECIFIC SCHOOL ONLY " + title);
                                addToItemEventList(eventTitleItem,createdAt,description,organization_id,title,schedule,updatedAt,rsvp,rsvpId,signUpCost,endDate,isCkEditor);
                            }
                        }
                        // an empty school_id means the event is for all schools of this organization
                        if (currentSchoolID.equals("")) {
                            // An empty school_id shows the event only when organization_id equals
                            // this hard-coded key.
                            if (!isExpired && currentSchoolID.equals("") && "-LVzAorNznazqqE8PSO9".equals(organization_id)) {
                                Log.d("abcdef","ALL SCHOOL " + title);
                                addToItemEventList(eventTitleItem,createdAt,description,organization_id,title,schedule,updatedAt,rsvp,rsvpId,signUpCost,endDate,isCkEditor);
                            }
                        }
                    }


                }

                // The callback runs even when nothing matched, leaving only the events header.
                requestingCallback.onRequestNewsAndEvents();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to read value." + databaseError.toException());

            }
        });

        // Server-side exact match. Events stored with a comma list or an empty school_id appear in
        // the list but never trigger a badge update here.
        eventsBadgeQuery = eventsRef.orderByChild("school_id").equalTo(school_id);
        eventsBadgeListener = eventsBadgeQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // As with news, updateBadges runs once per matching child on attach and then once
                // per addition.
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().updateBadges();
                    }
                });
            }
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }
            public void onChildRemoved(DataSnapshot snapshot) {
            }
            public void onChildMoved(DataSnapshot snapshot, String previousChild) {
            }
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Builds a type-4 row, using the schedule as the sort key, and appends it to the itemEventList
     * being rebuilt by the current delivery.
     */
    private void addToItemEventList(ItemNewsEvent eventTitleItem, String createdAt, String description, String organization_id, String title, String schedule, String updatedAt, int rsvp, String rsvpId, long signUpCost, String endDate, String isCkEditor){
        ItemNewsEvent itemEvent = new  ItemNewsEvent(4, "ITEM_EVENTS", createdAt, description, organization_id, schedule,title, updatedAt,rsvp,rsvpId,signUpCost,endDate,isCkEditor);
        itemEventList.add(itemEvent);
    }

    @Override
    public void onClick(View v) {
        // The back icon and the back text both return to the main menu fragment. The receipts
        // label opens its own activity.
        switch (v.getId()){
            case R.id.iv_back: case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
            case R.id.tv_event_receipts:
                Intent i = new Intent(getActivity(), EventReceiptActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Creates a new dialog each time it is called. pd is the dialog that requestingCallback
     * dismisses.
     */
    private void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops later deliveries from touching views and lists that belonged to a
        // destroyed view.
        newsQuery.removeEventListener(newsListener);
        newsQuery.removeEventListener(newsBadgeListener);
        eventsRef.removeEventListener(eventsListener);
        eventsBadgeQuery.removeEventListener(eventsBadgeListener);
    }

}
