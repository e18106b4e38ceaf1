/*
 * Lists the handbook PDFs of the school saved in preferences, newest first, and opens a tapped one
 * in PDFActivity. onCreateView resets a resources counter preference to 0, reads the school id and
 * calls initView, which sets up the views and then getHandbook. getHandbook attaches a Firebase
 * listener on files/handbook filtered by school_id. Each onDataChange rebuilds handbookList, sorts
 * it and sets a new HandbookAdapter wrapped in animation adapters. onDestroyView detaches the
 * listener.
 */
package com.alderen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.EventSignupActivity;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.HandbookAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Handbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class SchoolMaterialsFragment extends Fragment implements View.OnClickListener{

    public static final String FRAG_TAG = SchoolMaterialsFragment.class.getCanonicalName();

    /**
     * A raw List that holds Handbook objects; it is reassigned on every data change.
     */
    List handbookList;

    TextView tvBack;
    ImageView ivBack;
    private ImageView ivHome;
    private TextView tvToolbarTitle;
    LinearLayout llNoResources;

    private RecyclerView rvHandbook;
    HandbookAdapter handbookAdapter;

    private ProgressDialog pd;

    private String SCHOOL_ID;
    /**
     * Kept so onDestroyView can remove the listener from the same query.
     */
    private Query handbookQuery;
    private ValueEventListener handbookListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_materials, container, false);

        // The counter is set back to 0 each time this view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save("com.alderen.jjTKD.KEY_RESOURCES_COUNTER", 0);

        // Reads the same saved-school key that ScheduleFragment uses.
        SCHOOL_ID = PrefManager.getInstance(EventSignupActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView){
        tvToolbarTitle = (TextView) rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.sr_school_materials));

        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        llNoResources = (LinearLayout) rootView.findViewById(R.id.ll_no_resources);
        rvHandbook = (RecyclerView) rootView.findViewById(R.id.rv_handbook);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvHandbook.setLayoutManager(layoutManager);
        // No adapter is set until the first data callback arrives, so the list starts out empty.
        getHandbook();
    }

    private void getHandbook() {
        //Using Firebase database
        //Read the handbooks of the saved school

        Log.d("org_id", "-LVzAorNznazqqE8PSO9");

        // Read from the database
        handbookQuery = AppController.getFBDatabaseReference().child("files").child("handbook")
                .orderByChild("school_id").equalTo(SCHOOL_ID);
        handbookListener = handbookQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A new list is built per snapshot, so removed records drop out.
                        handbookList = new ArrayList<>();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // The record key is later passed to PDFActivity as FILE_KEY.
                            String key = postSnapshot.getKey(); //universal key
                            String created_at = (String) postSnapshot.child("created_at").getValue();
                            String updated_at = postSnapshot.child("updated_at").getValue(String.class);
                            String file_url = postSnapshot.child("file_url").getValue(String.class);
                            String file_name = postSnapshot.child("file_name").getValue(String.class);
                            String organization_id = postSnapshot.child("organization_id").getValue(String.class);
                            String title = postSnapshot.child("title").getValue(String.class);

                            // The key comes first and updated_at last in the constructor
                            // arguments.
                            Handbook modal = new Handbook(key, created_at, file_url, file_name, organization_id, title, updated_at);

                            handbookList.add(modal);
                        }

                        handbookList = handbookList != null ? handbookList : new ArrayList<Handbook>();

                        llNoResources.setVisibility(View.VISIBLE);
                        rvHandbook.setVisibility(View.GONE);


                        // When nothing matches, any adapter from an earlier snapshot stays
                        // attached, but the RecyclerView is hidden.
                        if (handbookList.size() > 0) {
                            llNoResources.setVisibility(View.GONE);
                            rvHandbook.setVisibility(View.VISIBLE);

                            //Sort the files by date (Latest first)
                            Collections.sort(handbookList, new Comparator<Handbook>() {
                                @Override
                                public int compare(Handbook handbook, Handbook handbookCompared) {
                                    // The second item is compared against the first, which
                                    // reverses the order: a value of "10:00:05" sorts ahead of
                                    // "10:00:00". This is plain string order, so it matches time
                                    // order only for fixed-width timestamps, and both values must
                                    // be non-null.
                                    return handbookCompared.getUpdatedAt().compareTo(handbook.getUpdatedAt());
                                }
                            });

                            // Each change builds a new adapter over the new list instead of
                            // refreshing an existing one.
                            handbookAdapter = new HandbookAdapter(getActivity(), handbookList);

                            handbookAdapter.SetOnItemClickListener(new HandbookAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position, Handbook obj) {
                                    //Open PDF Activity
                                    PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);
                                    Intent intent = new Intent(MainActivity.getInstance(), PDFActivity.class);
                                    // Unlike the schedule screen, this passes the page type and
                                    // the record key along with the URL, title and name.
                                    intent.putExtra(PDFActivity.KEY_PAGE, PDFActivity.SCHOOL_MATERIALS);
                                    intent.putExtra(PDFActivity.FILE_KEY, obj.getFileKey());
                                    intent.putExtra(PDFActivity.KEY_DOCUMENT_URL, obj.getFileUrl());
                                    intent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, obj.getTitle());
                                    intent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, obj.getFileName());
                                    MainActivity.getInstance().startActivity(intent);
                                }
                            });

                            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(handbookAdapter);
                            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
                            // The wrappers are rebuilt with each new adapter, so every data change
                            // replaces the whole adapter stack.
                            rvHandbook.setAdapter(scaleInAnimationAdapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancellation the error is only printed, and the views keep their
                        // current state.
                        System.out.println("Failed to read value." + databaseError.toException());
                    }

                });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips removal if the listener was never attached.
        if (handbookListener != null)
            handbookQuery.removeEventListener(handbookListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Both back views return to StudentResourcesFragment.
                MainActivity.getInstance()._fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                break;
        }
    }
}
