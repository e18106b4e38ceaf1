/*
 * Loads video sections and their videos from the Firebase Realtime Database, shows them in an
 * expandable list with sticky headers, and tracks which videos have been saved to an offline
 * folder on external storage. onCreateView lists that folder and reads the saved school id, then
 * initView builds the list, shows a blocking progress dialog and calls getVideos. getVideos
 * listens on the sections and passes them to getVideosBySections, which listens on all videos,
 * filters and sorts them, and after a one-second delay rebuilds videoFlexibleItem, the list the
 * adapter shows. Header and item callbacks for clicks, permissions, downloads and deletes find
 * videos in videoFlexibleItem by file URL, creation time and title, and update their flags. Both
 * database listeners are removed in onDestroyView.
 */
package com.alderen.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.Item.ExpandableVideoHeaderItem;
import com.alderen.Item.SubItem;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.ViewVideoActivity;
import com.alderen.adapter.StickyVideoAdapter;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.Video;
import com.alderen.model.VideoSection;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class NewVideoFragment extends Fragment implements View.OnClickListener, ExpandableVideoHeaderItem.OnStickyHeaderClickListener, SubItem.OnStickyItemClickListener {

    public static final String FRAG_TAG = NewVideoFragment.class.getName();

    /**
     * Static, so it is shared by every instance. This class only ever sets it to true: in
     * checkPermission when both storage permissions are already granted, and in
     * onRequestPermissionsResult after a grant while online.
     */
    public static boolean IS_STORAGE_PERMISSION_GRANTED = false;

    private View v;
    private RecyclerView rvVideos;
    private TextView tvToolbarTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog pd;
    private List<VideoSection> sectionList;
    private String school_id;
    StickyVideoAdapter stickyVideoAdapter;
    LinearLayout llNoVideos;
    TextView tvBack;
    ImageView ivBack;
    Dialog noInternetDialog;
    Video selectedVideo;
    /**
     * The adapter is built on this same list object, so it is cleared and refilled in place. This
     * class only adds ExpandableVideoHeaderItem entries, which the casts in the callbacks rely on.
     */
    private List<AbstractFlexibleItem> videoFlexibleItem = new ArrayList<>();
    private List videoSection;
    File directory;
    /**
     * File.listFiles result; null when the folder does not exist or cannot be listed, hence the
     * null check before use.
     */
    File dojoOfflineFiles[];
    /**
     * Absolute paths of files in the offline folder, filled while the list is rebuilt and matched
     * against each video's URL file name.
     */
    List<String> downloadedVideos;
    /**
     * Set by onNoInternetResponse and onCancelDownload; read and reset to false by the next
     * onDeleteOfflineVideos call.
     */
    boolean isNoInternetDialogShown = false;
    boolean isVideoDownloadCancel = false;
    private String folderName = "dojo_offline_videos";
    /**
     * Each query or reference is kept together with its listener, because removeEventListener must
     * be called on the same object the listener was added to.
     */
    private Query sectionsQuery;
    private ValueEventListener sectionsListener;
    private DatabaseReference videosReference;
    private ValueEventListener videosListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_new_video, container, false);
        tvToolbarTitle = (TextView) v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.requirement_video));
        // Resets this stored counter to 0 every time the view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save("com.alderen.jjTKD.KEY_VIDEO_COUNTER", 0);
        downloadedVideos = new ArrayList<String>();
        // The offline folder is listed when the view is created, and again on each rebuild of the
        // list, so files downloaded or deleted since are seen.
        directory = new File(Environment.getExternalStorageDirectory(),folderName);
        dojoOfflineFiles = directory.listFiles();
        // Videos that carry a school_id are kept only when it equals this value; if it is null, no
        // such video matches.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");
        System.out.println("VIDEO SCHOOL ID: " +school_id);
        // initView starts the first load, so the fields set above must be ready first.
        initView(v);
        return v;
    }

    private void initView(View view) {
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llNoVideos = (LinearLayout) view.findViewById(R.id.ll_no_videos);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh spinner is hidden after one second whether or not the new read has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                // Re-registers both listeners; the earlier ones are removed inside getVideos and
                // getVideosBySections.
                getVideos();
            }
        });
        initStickyList(view);
        // The dialog must exist before getVideos runs, because every success and failure path
        // calls hideProgressDialog.
        showProgressDialog();
        getVideos();
        checkPermission();
    }

    private void checkPermission() {
        // Runtime permission checks exist only from API 23 on; below that this method leaves the
        // flag untouched.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int readPermissionCheck = getActivity().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermissionCheck = getActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both permissions must be granted; one alone leaves the flag as it was.
            if(readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED){
                IS_STORAGE_PERMISSION_GRANTED = true;
            }
        }
    }

    private void initStickyList(View view){

        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        // The adapter gets the shared item list, and this fragment as its listener for header and
        // item callbacks.
        stickyVideoAdapter = new StickyVideoAdapter(videoFlexibleItem,this);
        // Headers start expanded, expanding one does not collapse the others, and the list scrolls
        // to show the expanded items.
        stickyVideoAdapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(true)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(true)
                .setAnimationOnReverseScrolling(true);
        rvVideos = (RecyclerView) view.findViewById(R.id.rv_videos);
        rvVideos.setLayoutManager(new SmoothScrollLinearLayoutManager(MainActivity.getInstance()));
        rvVideos.setAdapter(stickyVideoAdapter);
        rvVideos.setHasFixedSize(true); //Size of RV will not change
        rvVideos.setItemAnimator(new DefaultItemAnimator());

        // Drag is off, so items cannot be reordered by the user; headers stick to the top while
        // their items scroll.
        stickyVideoAdapter
                .setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);
        stickyVideoAdapter.notifyDataSetChanged();

    }

    /**
     * The dialog cannot be cancelled. It is dismissed at the end of the delayed rebuild, or when a
     * read fails.
     */
    private void showProgressDialog(){
        // A new dialog is made on each call and replaces the field, so hideProgressDialog only
        // dismisses the latest one.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
    }

    private void hideProgressDialog(){
        // Requires showProgressDialog to have run first, or pd is null; dismissing an already
        // dismissed dialog does nothing.
        pd.dismiss();
    }

    private void updateStickyList(){
        // Hands the refilled list to the adapter, which works out and animates the changes.
        stickyVideoAdapter.updateDataSet(videoFlexibleItem,true);
    }

    private void getVideos(){
        // Only sections whose organization_id equals this fixed key are returned; the same key
        // filters videos that have no school_id.
        Query databaseReference = AppController.getFBDatabaseReference()
                .child("sections")
                .orderByChild("organization_id")
                .equalTo("-LVzAorNznazqqE8PSO9");

        // Each call (a swipe-to-refresh too) removes the previous listener before adding its own,
        // which calls getVideosBySections again on every later change until the view is destroyed.
        if (sectionsListener != null)
            sectionsQuery.removeEventListener(sectionsListener);
        sectionsQuery = databaseReference;
        // A value listener gets the whole matching snapshot once at first and again after every
        // change below it.
        sectionsListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list on each run, so a rebuild still waiting from an earlier run keeps its
                // own list.
                sectionList = new ArrayList<>();
                for(DataSnapshot child : dataSnapshot.getChildren()){
                    String child_key = child.getKey();
                    String created_at = (String) child.child("created_at").getValue();
                    // The database returns whole numbers as Long, hence the cast to long.
                    long order = (long) child.child("order").getValue();
                    String organization_id =  child.child("organization_id").getValue(String.class);
                    String section =  child.child("section").getValue(String.class);
                    String updated_at = child.child("updated_at").getValue(String.class);

                    System.out.println("SECTION KEY: "+child_key);
                    System.out.println("SECTION ORDER: "+order);
                    System.out.println("SECTION ORGANIZATION ID: "+organization_id);
                    System.out.println("SECTION SECTION: "+section);

                    // The child list starts null and is filled during the delayed rebuild.
                    VideoSection section1 = new VideoSection(child_key,created_at,order,organization_id,section,updated_at,null);
                    sectionList.add(section1);

                }
                getVideosBySections(sectionList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the dialog is hidden and the list shown so far stays as it is.
                hideProgressDialog();
            }
        });
    }


    private void getVideosBySections(final List<VideoSection> sectionList){
        // Created once per getVideosBySections call and captured by the listener, so each later
        // run of the listener reuses the same list.
        final List videoList= new ArrayList();
        // All videos are read with no server-side filter; organization and school filtering happen
        // in the loop below.
        DatabaseReference videoDatabaseReference = AppController.getFBDatabaseReference().child("files").child("video");

        if (videosListener != null)
            videosReference.removeEventListener(videosListener);
        videosReference = videoDatabaseReference;
        videosListener = videoDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener stays registered until the sections change or the view is
                // destroyed, so this runs again on every change under files/video. The list is
                // cleared first so entries are not duplicated between runs.
                if(videoList != null && videoList.size() > 0) {
                    videoList.clear();
                }
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String created_at = (String) child.child("created_at").getValue();
                    String description = (String) child.child("description").getValue();
                    String file_url = (String) child.child("file_url").getValue();
                    String file_name = (String) child.child("file_name").getValue();
                    String image = (String) child.child("image").getValue();
                    String image_url = (String) child.child("image_url").getValue();

                    System.out.println("FILENAME: "+file_name);

                    if(!TextUtils.isEmpty(file_url)) {
                        String oldString = file_url.substring(file_url.lastIndexOf("/") + 1);
                        String newString = file_url.replace(oldString, "");
                        String filename = Uri.encode(oldString);
                        file_url = newString + filename;
                    }
                    if(!TextUtils.isEmpty(image_url)){
                        // Only spaces are escaped in the image URL; other characters are left as
                        // they are.
                        image_url = image_url.replaceAll(" ","%20");
                    }
                    long order = (long) child.child("order").getValue();
                    String organization_id = child.child("organization_id").getValue(String.class);
                    String section = child.child("section").getValue(String.class);
                    String title = child.child("title").getValue(String.class);
                    String updated_at = child.child("updated_at").getValue(String.class);
                    String school_id = child.child("school_id").getValue(String.class);
                    Video video;
                    // A video with no school_id is kept only if its organization_id equals the
                    // fixed key, and it is built with a last argument of true. A video with a
                    // school_id is kept only when that id equals the saved one, with false. Any
                    // other video is dropped.
                    if(TextUtils.isEmpty(school_id)){
                        video = new Video(created_at,description,file_url,file_name,image,image_url,order,organization_id,section,title,updated_at,school_id,true);
                        if(!TextUtils.isEmpty(video.getorganization_id()) && video.getorganization_id().equals("-LVzAorNznazqqE8PSO9")){
                            System.out.println("VIDEO ADDED EMPTY SCHOOL: "+title);
                            videoList.add(video);
                        }
                    }
                    else if(school_id.equals(NewVideoFragment.this.school_id)){
                        video = new Video(created_at,description,file_url,file_name,image,image_url,order,organization_id,section,title,updated_at,school_id,false);
                        System.out.println("VIDEO ADDED: "+title);
                        videoList.add(video);
                    }
                }
                // Ascending by order. Collections.sort is stable, so videos with equal order keep
                // their snapshot order, and the grouping below keeps this order inside each
                // section.
                Collections.sort(videoList, new Comparator<Video>() {
                    @Override
                    public int compare(Video o1, Video o2) {
                        return Long.valueOf(o1.getOrder()).compareTo(o2.getOrder());
                    }
                });

                final List finalVideoSection = sectionList;
                // The rebuild runs one second later through a Handler on the current thread's
                // looper; the progress dialog stays up until then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Whether the empty view shows depends only on the number of sections, not
                        // on whether any section received videos.
                        if (finalVideoSection.size()> 0){
                            llNoVideos.setVisibility(View.GONE);
                            rvVideos.setVisibility(View.VISIBLE);
                            // A copy, so the sections dropped below come back in a later run.
                            List sectionList = new ArrayList(finalVideoSection);

                            // For each section, picks the videos whose section field equals the
                            // section's key, keeping their sorted order.
                            for(int i=0;i<sectionList.size();i++){
                                List<Object> childObjectList = new ArrayList<>();
                                VideoSection section = (VideoSection) sectionList.get(i);
                                for(int j=0;j<videoList.size();j++){
                                    Video video = (Video) videoList.get(j);
                                    if(video.getSection().equals(section.getChildKey())) {
                                        childObjectList.add(video);
                                    }
                                }
                                // Reset first, so a section that had videos in an earlier run but
                                // has none now ends with a null list and is removed below.
                                section.setChildObjectList(null);
                                if(childObjectList.size()> 0){
                                    System.out.println("VIDEO LIST SET");
                                    System.out.println("VIDEO SECTION SET: "+section.getSection());
                                    System.out.println("VIDEO SECTION KEY: "+section.getChildKey());
                                    section.setChildObjectList(childObjectList);
                                    System.out.println("IS CHILDOBJECT EMPTY: "+section.getChildObjectList().isEmpty());
                                }
                            }

                            // Removal goes through the iterator, because removing from the list
                            // inside a for-each loop would throw ConcurrentModificationException.
                            for (Iterator<VideoSection> iter = sectionList.listIterator(); iter.hasNext(); ) {
                                VideoSection section = iter.next();
                                if (section.getChildObjectList() == null) {
                                    iter.remove();
                                }
                            }

                            // Sections are shown in ascending order; ties keep their snapshot
                            // order.
                            Collections.sort(sectionList, new Comparator<VideoSection>() {
                                @Override
                                public int compare(VideoSection o1, VideoSection o2) {
                                    return Long.valueOf(o1.getOrder()).compareTo(o2.getOrder());
                                }
                            });

                            videoFlexibleItem.clear();
                            // The folder is listed again here, so files downloaded or deleted
                            // since the last listing are matched.
                            dojoOfflineFiles = directory.listFiles();
                            downloadedVideos.clear();

                            for (int i = 0; i < sectionList.size(); i++) {

                                // The third argument is the stored boolean keyed by the section
                                // title, which onStickyHeaderClick writes, so a header keeps its
                                // toggled state across rebuilds.
                                ExpandableVideoHeaderItem item = new ExpandableVideoHeaderItem(((VideoSection) sectionList.get(i)).getChildKey(), NewVideoFragment.this, PrefManager.getInstance(MainActivity.getInstance()).getBoolean(((VideoSection) sectionList.get(i)).getSection()));
                                item.setTitle(((VideoSection) sectionList.get(i)).getSection());
                                item.setChildKey(((VideoSection) sectionList.get(i)).getChildKey());
                                item.setCreated_at(((VideoSection) sectionList.get(i)).getCreated_at());
                                item.setSection(((VideoSection) sectionList.get(i)).getSection());
                                item.setOrder(((VideoSection) sectionList.get(i)).getOrder());
                                item.setOrganization_id(((VideoSection) sectionList.get(i)).getOrganization_id());
                                item.setUpdated_at(((VideoSection) sectionList.get(i)).getUpdated_at());

                                List childObjectList = ((VideoSection) sectionList.get(i)).getChildObjectList();

                                for (int j = 0; j < childObjectList.size(); j++) {
                                    // Sub-item ids are the header id plus "-SB" and the index; for
                                    // a header id "h1" the first two are "h1-SB0" and "h1-SB1".
                                    SubItem subItem = new SubItem(item.getId() + "-SB" + j, NewVideoFragment.this);
                                    Video video = (Video) childObjectList.get(j);
                                    if(dojoOfflineFiles!=null) {
                                        for (int k = 0; k < dojoOfflineFiles.length; k++) {
                                            downloadedVideos.add(dojoOfflineFiles[k].getAbsolutePath());
                                        }
                                    }
                                    if (downloadedVideos.size() > 0) {
                                        for (String path : downloadedVideos) {
                                            // Match on file name only: the last segment of the
                                            // local path must equal the last segment of the
                                            // encoded URL. So ".../My%20Clip.mp4" matches a local
                                            // file named "My%20Clip.mp4" but not one named "My
                                            // Clip.mp4".
                                            String pathParts[] = path.split("/");
                                            String filename = pathParts[pathParts.length - 1];

                                            String urlParts[] = video.getFileUrl().split("/");
                                            String urlFileName = urlParts[urlParts.length - 1];

                                            if (urlFileName.equals(filename)) {
                                                // A match stores the local path and marks the video
                                                // as offline, which onStickyItemClick uses to choose
                                                // what to play.
                                                video.setLocal_file_url(path);
                                                video.setDownloadedOffline(true);
                                            }
                                        }
                                    }
                                    subItem.setVideo(video);
                                    subItem.setHeader(item);
                                    item.addSubItem(subItem);
                                }
                                videoFlexibleItem.add(item);
                            }
                            updateStickyList();
                        } else {
                            llNoVideos.setVisibility(View.VISIBLE);
                            rvVideos.setVisibility(View.GONE);
                        }
                        // Runs after every delayed rebuild, including those started by later
                        // database changes.
                        hideProgressDialog();
                    }
                }, 1000);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without these removals the listeners would keep firing and rebuilding a list whose views
        // are gone.
        if (sectionsListener != null)
            sectionsQuery.removeEventListener(sectionsListener);
        if (videosListener != null)
            videosReference.removeEventListener(videosListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
            case R.id.tv_back:
                // Both back controls go to the main menu fragment.
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class,null,0,0);
                break;
        }
    }

    @Override
    public void onStickyItemClick(int position, Video video, String parentID) {

        // Stored before the player activity is started.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);

        Intent videoIntent = new Intent(MainActivity.getInstance(), ViewVideoActivity.class);
        // Plays the local file when the video is marked offline, otherwise the remote URL; both
        // use the same extra key.
        if(video.isDownloadedOffline()) {
            videoIntent.putExtra("com.alderen.MEDIA_VIDEO", video.getLocal_file_url());
        }
        else{
            videoIntent.putExtra("com.alderen.MEDIA_VIDEO", video.getFileUrl());
        }
        videoIntent.putExtra("com.alderen.DOWNLOAD_OFFLINE", video.isDownloadedOffline());
        MainActivity.getInstance().startActivity(videoIntent);
    }

    @Override
    public void onRequestPermission(Video video) {
        // Kept so onRequestPermissionsResult can find which video asked for storage access.
        selectedVideo = video;
        // The fragment's own requestPermissions sends the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},MainActivity.STORAGE_PERMISSION);
    }

    @Override
    public void onStickyHeaderClick(String sectionTitle, boolean isHeaderChecked) {
        // Stores the opposite of the header's current state under its title; the next rebuild
        // reads it back when building the header.
        PrefManager.getInstance(MainActivity.getInstance()).save(sectionTitle,!isHeaderChecked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MainActivity.STORAGE_PERMISSION) {

            // Only the first result, the read permission, is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // With no network the dialog is shown, the flag is not set and no video is marked.
                if(!Commons.isNetworkAvailable(getActivity())){
                    noInternetDialog = Commons.getMessageDialog(getActivity(), getString(R.string.no_internet_msg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noInternetDialog.dismiss();
                        }
                    });
                    noInternetDialog.show();
                }
                else{
                    //Do the stuff that requires permission...
                    IS_STORAGE_PERMISSION_GRANTED = true;
                    // Every sub-item video whose file URL, creation time and title all equal the
                    // selected video's is marked, then the whole list is redrawn.
                    for(AbstractFlexibleItem item : videoFlexibleItem) {
                        ExpandableVideoHeaderItem headerItem = (ExpandableVideoHeaderItem) item;

                        for(int i = 0; i < headerItem.getSubItems().size(); i++) {
                            Video retrievedVideo = headerItem.getSubItems().get(i).getVideo();

                            retrievedVideo.getFileUrl();
                            selectedVideo.getFileUrl();

                            if(selectedVideo.getFileUrl().equals(retrievedVideo.getFileUrl())){
                                if(selectedVideo.getCreatedAt().equals(retrievedVideo.getCreatedAt())){
                                    if(selectedVideo.getTitle().equals(retrievedVideo.getTitle())){
                                        retrievedVideo.setFromGrantedPermission(true);
                                    }
                                }
                            }
                        }
                    }
                    stickyVideoAdapter.notifyDataSetChanged();
                }

            } else {
                Toast.makeText(getActivity(), "Please allow the permission to continue downloading the video.", Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public void onDeleteOfflineVideos(Video selectedVideo, String filePath) {

        // A no-internet message or a cancelled download blocks the delete dialog for the next call
        // only, since both flags are reset on every call.
        if(!isNoInternetDialogShown && !isVideoDownloadCancel) {
            yesNoDialog(selectedVideo, filePath);
        }

        isNoInternetDialogShown = false;
        isVideoDownloadCancel = false;

    }

    @Override
    public void onCancelDownload() {
        isVideoDownloadCancel = true;
    }

    @Override
    public void onSuccessDownload(Video retrievedVideo, String fileName) {
        // Shown before the list is updated.
        Toast.makeText(getActivity(),retrievedVideo.getTitle()+" is now available offline",Toast.LENGTH_SHORT).show();
        for(AbstractFlexibleItem item : videoFlexibleItem){
            ExpandableVideoHeaderItem headerItem = (ExpandableVideoHeaderItem) item;
            for(int i=0;i<headerItem.getSubItems().size();i++){
                Video video = headerItem.getSubItems().get(i).getVideo();

                video.getFileUrl();
                retrievedVideo.getFileUrl();
                // On a match the downloaded video, with its new local path, replaces the
                // sub-item's video; updateStickyList then passes the list to the adapter again.
                if(retrievedVideo.getFileUrl().equals(video.getFileUrl())){
                    if(retrievedVideo.getCreatedAt().equals(video.getCreatedAt())){
                        if(retrievedVideo.getTitle().equals(video.getTitle())){
                            retrievedVideo.setLocal_file_url(fileName);
                            headerItem.getSubItems().get(i).setVideo(retrievedVideo);
                        }
                    }
                }
            }
        }
        updateStickyList();
    }

    @Override
    public void onNoInternetResponse(String msg) {
        // Makes the next onDeleteOfflineVideos call skip its dialog.
        isNoInternetDialogShown = true;

        // The earlier dialog is dismissed first, so at most one no-internet dialog is shown at a
        // time.
        if(noInternetDialog!=null && noInternetDialog.isShowing()){
            noInternetDialog.dismiss();
        }

        noInternetDialog = Commons.getMessageDialog(getActivity(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
            }
        });
        noInternetDialog.show();
    }

    private void yesNoDialog(final Video video,final String filePath) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The folder is created if it is missing, so the file below is always
                        // resolved inside it.
                        File deleteDir = new File(Environment.getExternalStorageDirectory(),folderName);

                        // Make sure the path directory exists.
                        if(!deleteDir.exists())
                        {
                            // Make it, if it doesn't exit
                            deleteDir.mkdirs();
                        }

                        // Only the file name of filePath is used, so the file is always looked up
                        // in the offline folder. For example, "/a/b/clip.mp4" resolves to clip.mp4
                        // inside dojo_offline_videos.
                        String pathParts[] = filePath.split("/");
                        String filename = pathParts[pathParts.length - 1];

                        File file = new File(deleteDir, filename);

                        if(file.exists()){
                            file.delete();
                        }

                        // Yes deletes the file and marks the video as no longer offline; No leaves
                        // the file and keeps the video marked as offline.
                        onDeleteVideo(video,false);

                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        onDeleteVideo(video,true);
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("This will delete the offline video and make the video only playable when online. Do you want to continue?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Sets the offline flag on every sub-item video whose file URL, creation time and title equal
     * the given video's, then redraws the whole list.
     */
    private void onDeleteVideo(Video video, boolean isDownloaded){

        for(AbstractFlexibleItem item : videoFlexibleItem){
            ExpandableVideoHeaderItem headerItem = (ExpandableVideoHeaderItem) item;
            for(int i=0;i<headerItem.getSubItems().size();i++){
                Video retrievedVideo = headerItem.getSubItems().get(i).getVideo();

                retrievedVideo.getFileUrl();
                video.getFileUrl();
                if(video.getFileUrl().equals(retrievedVideo.getFileUrl())){
                    if(video.getCreatedAt().equals(retrievedVideo.getCreatedAt())){
                        if(video.getTitle().equals(retrievedVideo.getTitle())){
                            headerItem.getSubItems().get(i).getVideo().setDownloadedOffline(isDownloaded);
                        }
                    }
                }

            }
        }
        stickyVideoAdapter.notifyDataSetChanged();
    }
}
