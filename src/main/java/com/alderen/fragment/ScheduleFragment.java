/*
 * Shows the class schedule of the school saved in preferences as a single PDF entry, and uses a
 * locally cached copy when it is still current. onCreateView reads the school id and calls
 * initView, which builds the list. On API 23 and up, initView may first ask for storage
 * permissions, and onRequestPermissionsResult then continues to getSchedules. getSchedules listens
 * on Firebase files/class_schedule filtered by school_id and looks only at the first match: it
 * either rebuilds the entry from preferences through getListFromCache or fetches the PDF through
 * downloadFile. downloadFile stores the local path and metadata under preference keys that later
 * onDataChange calls compare against.
 */
package com.alderen.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.ScheduleAdapter;
import com.alderen.helper.FileInputStream;
import com.alderen.helper.PrefManager;
import com.alderen.model.Schedule;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class ScheduleFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = ScheduleFragment.class.getCanonicalName();

    private View rootView;

    TextView tvBack;
    ImageView ivBack;
    private ImageView ivHome;
    private TextView tvToolbarTitle;
    LinearLayout llNoSchedules;

    private RecyclerView rvSchedules;
    ScheduleAdapter scheduleAdapter;

    /**
     * Given to ScheduleAdapter when it is built; getListFromCache and initScheduleAdapter clear
     * and refill this same instance instead of assigning a new list, then call
     * notifyDataSetChanged.
     */
    private List<Schedule> scheduleList;

    private ProgressBar progressBar;
    private PrefManager pref;
    private final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Read once in onCreateView. It filters the Firebase query and is checked against the school
     * id saved with the cached file.
     */
    private String school_id;
    /**
     * Both the query and the listener are kept so onDestroyView can detach exactly this listener.
     */
    private Query schedulesQuery;
    private ValueEventListener schedulesListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sched, container, false);

        // pref must be set before initView, because the database callback and downloadFile read
        // and write through it.
        pref = PrefManager.getInstance(MainActivity.getInstance());
        //Getting School id
        school_id =  pref.getString("com.alderen.jjTKD.SAVED_SCHOOL");

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView){
        tvToolbarTitle = (TextView) rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.class_sched));

        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        llNoSchedules = (LinearLayout) rootView.findViewById(R.id.ll_no_schedules);
        rvSchedules = (RecyclerView) rootView.findViewById(R.id.rv_schedules);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Created before the adapter so that both refer to the same list.
        scheduleList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvSchedules.setLayoutManager(layoutManager);
        scheduleAdapter = new ScheduleAdapter(MainActivity.getInstance(), scheduleList);

        // Opens PDFActivity with the entry's fileUrl. For entries built from the cache or from a
        // finished download, fileUrl is a local file path and no file name is set here.
        scheduleAdapter.SetOnItemClickListener(new ScheduleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Schedule obj) {
                //Open PDF Activity
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);
                Intent intent = new Intent(MainActivity.getInstance(), PDFActivity.class);
                intent.putExtra(PDFActivity.KEY_DOCUMENT_URL, obj.getFileUrl());
                intent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, obj.getTitle());
                intent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, obj.getFileName());
                MainActivity.getInstance().startActivity(intent);
            }
        });

        // The animation adapters wrap scheduleAdapter, so calling notifyDataSetChanged on the
        // inner adapter still refreshes the list.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(scheduleAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
        rvSchedules.setAdapter(scaleInAnimationAdapter);

        //Storage Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only when both permissions are missing; if either one is already
            // granted, getSchedules runs at once.
            if (rootView.getContext().checkSelfPermission(WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED
                    && rootView.getContext().checkSelfPermission(READ_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 500 is not checked in onRequestPermissionsResult.
                requestPermissions(new String[]{WRITE_STORAGE_PERMISSION, READ_STORAGE_PERMISSION}, 500);
            } else {
                getSchedules();
            }
        } else {
            // Below API 23, permissions are granted at install time, so the schedule loads
            // directly.
            getSchedules();
        }
    }

    /**
     * The listener stays attached until the view is destroyed, so every change under
     * class_schedule for this school meanwhile runs onDataChange again, and that can start another
     * download.
     */
    private void getSchedules(){
        //Using firebase

        // Read from the database
        schedulesQuery = AppController.getFBDatabaseReference().child("files").child("class_schedule").orderByChild("school_id").equalTo(school_id);
        // addValueEventListener returns the listener it was given, and that return value is stored
        // for removal.
        schedulesListener = schedulesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The list is built fresh on each callback, so entries from earlier snapshots
                // never carry over.
                List<Schedule> modelArrayList = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Cast directly, unlike the other fields, which are read with
                    // getValue(String.class).
                    String created_at = (String) postSnapshot.child("created_at").getValue();
                    String updated_at = postSnapshot.child("updated_at").getValue(String.class);
                    String description = postSnapshot.child("description").getValue(String.class);
                    String file_url = postSnapshot.child("file_url").getValue(String.class);
                    String file_name = postSnapshot.child("file_name").getValue(String.class);
                    String organization_id = postSnapshot.child("organization_id").getValue(String.class);
                    String title = postSnapshot.child("title").getValue(String.class);

                    // The constructor takes updated_at last, which is not the order the fields
                    // were read in.
                    Schedule modal = new Schedule(created_at, description, file_url, file_name, organization_id, title, updated_at);
                    modelArrayList.add(modal);
                }

                // Starts in the empty state and switches to the list only when at least one record
                // matched.
                llNoSchedules.setVisibility(View.VISIBLE);
                rvSchedules.setVisibility(View.GONE);

                if (modelArrayList.size() > 0) {
                    llNoSchedules.setVisibility(View.GONE);
                    rvSchedules.setVisibility(View.VISIBLE);

                    // With no saved date, nothing has been cached yet, so the first record is
                    // downloaded.
                    if(!pref.contains("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE")){
                        // Only the first child in the snapshot's order is used; any further
                        // matches are ignored.
                        Schedule schedule = modelArrayList.get(0);
                        downloadFile(schedule);
                    }else{
                        //Compare the date
                        try {
                            // The saved string came from an earlier record's getUpdatedAt, so both
                            // strings are parsed with the same pattern.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String fileDateString = modelArrayList.get(0).getUpdatedAt();
                            String saveDateString = pref.getString("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE");
                            String savedSchoolId = pref.getString("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_SCHOOL_ID");
                            Date saveDate = sdf.parse(saveDateString);
                            Date fileDate = sdf.parse(fileDateString);

                            // The cache is used only when the saved date is not earlier and the
                            // school matches. If both dates are T, before is false, so the cache
                            // is used. If the server has T plus one second, or the school id has
                            // changed, the file is downloaded again.
                            if(!saveDate.before(fileDate) && school_id.equals(savedSchoolId)) {
                                //Cached file is up to date
                                getListFromCache();
                            } else{
                                //Download the newer file
                                Schedule schedule = modelArrayList.get(0);
                                downloadFile(schedule);
                            }
                        } catch (ParseException e) {
                            // On a parse failure the exception is only printed; this change
                            // neither loads the cache nor starts a download.
                            e.printStackTrace();
                        }

                    }
                }else{
                    // With no records, the progress bar is hidden and the empty-state layout stays
                    // visible.
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the error is only printed, and the views keep their current
                // state.
                System.out.println("Failed to read value." + databaseError.toException());
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is null when getSchedules never ran, for example after the permission was
        // refused, so the null check skips removal.
        if (schedulesListener != null)
            schedulesQuery.removeEventListener(schedulesListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Both back views go to MainMenuFragment.
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
        }
    }

    /**
     * Rebuilds the single entry from the saved preference keys without any network call; fileUrl
     * holds the local path saved by downloadFile.
     */
    private void getListFromCache(){
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
        if (scheduleList != null && scheduleAdapter != null) {
            scheduleList.clear();

            // The file name is not restored, only the URL, date, title and description.
            Schedule obj = new Schedule();
            obj.setFileUrl(pref.getString("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_FILE"));
            obj.setUpdatedAt(pref.getString("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE"));
            obj.setTitle(pref.getString("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_TITLE"));
            obj.setDescription(pref.getString("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_DESCRIPTION"));
            scheduleList.add(obj);
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of the shared scheduleList with those of list and refreshes the
     * adapter.
     */
    private void initScheduleAdapter(List<Schedule> list){
        if (scheduleList != null && scheduleAdapter != null) {
            scheduleList.clear();
            scheduleList.addAll(list);
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloads the schedule PDF off the main thread and records what was cached. The path and
     * metadata are saved only after doInBackground returns the downloaded file; after a failed
     * download nothing is cached and the entry shows the remote file.
     */
    private void downloadFile(final Schedule schedule){
        new AsyncTask<Void, Void, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground starts, so showing the progress bar
                // here is allowed.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                progressBar.setVisibility(View.GONE);
                // On failure the remote record is shown as is, so tapping it passes the server URL
                // to PDFActivity.
                if (file == null) {
                    initScheduleAdapter(Collections.singletonList(schedule));
                    return;
                }

                String filePath = file.toString();
                // These keys are what onDataChange checks and what getListFromCache reads back on
                // later updates.
                pref.save("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_FILE", filePath);
                pref.save("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE", schedule.getUpdatedAt());
                pref.save("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_TITLE", schedule.getTitle());
                pref.save("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_DESCRIPTION", schedule.getDescription());
                // Saving the school id means that switching schools fails the check in
                // onDataChange and forces a new download.
                pref.save("com.alderen.jjTKD.KEY_CLASS_SCHEDULE_SCHOOL_ID", school_id);

                List<Schedule> modelArrayList = new ArrayList<>();
                Schedule obj = new Schedule();
                // The entry points at the local file rather than the remote URL.
                obj.setFileUrl(file.toString());
                obj.setUpdatedAt(schedule.getUpdatedAt());
                obj.setTitle(schedule.getTitle());
                obj.setDescription(schedule.getDescription());
                modelArrayList.add(obj);

                initScheduleAdapter(modelArrayList);
            }

            @Override
            protected File doInBackground(Void... params) {

                // The offline_files folder under the app cache dir; mkdir creates a single level,
                // and getCacheDir is its parent.
                File cacheDir = new File(MainActivity.getInstance().getCacheDir(), "offline_files");
                if (!cacheDir.exists())
                    cacheDir.mkdir();

                File file = null;
                try {
                    // The name is fixed, so each download overwrites the same file.
                    file = new File(cacheDir, "career_resources.pdf");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    //Encoding spaces in URL.
                    String urlString = schedule.getFileUrl().replace(" ", "%20");
                    System.out.println("DOWNLOAD URL: " + urlString);

                    // A null result from the helper is treated as a failed download.
                    if (FileInputStream.downloadFile(urlString, file) == null)
                        file = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null fileUrl, ends with null.
                    file = null;
                }
                // Null when the download failed, so onPostExecute caches nothing.
                return file;
            }

        }.execute();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, which is the write permission given the order of the
        // request array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getSchedules();
        }else{
            // If refused, the schedule is never queried, the list stays empty and no listener is
            // attached.
            Toast.makeText(rootView.getContext() , "Please allow the permission to proceed", Toast.LENGTH_LONG).show();
        }
    }
}
