/*
 * Lists the handbook files stored under files/handbook for the school id saved in preferences,
 * with the most recently updated first. Tapping a file opens it in PDFActivity. initView wires the
 * toolbar and shortcut buttons and then calls getHandbook. getHandbook attaches a live value
 * listener that rebuilds the list on each delivery, switches between the list and the empty view,
 * and installs a new animated adapter. onDestroyView detaches that listener.
 */
package com.alderen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.SchoolSettingsActivity;
import com.alderen.adapter.HandbookAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Handbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class HandbookFragment extends Fragment implements View.OnClickListener{

    public static final String FRAG_TAG = HandbookFragment.class.getName();
    private String school_id;

    private TextView tvToolbarTitle;
    private RecyclerView rvHandbook;
    HandbookAdapter handbookAdapter;

    LinearLayout llChangeSchool;
    LinearLayout llInviteFriend;
    LinearLayout llProshop;
    LinearLayout llNoResources;
    /**
     * Kept so onDestroyView can remove the listener from the same query.
     */
    private Query handbookQuery;
    private ValueEventListener handbookListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hanbook, container, false);


        // The resources counter in preferences goes back to zero each time this view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save("com.alderen.jjTKD.KEY_RESOURCES_COUNTER",0);

        // This must run before initView, because getHandbook uses school_id as its equalTo filter.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");
        initView(view);
        return view;
    }

    TextView tvBack;
    ImageView ivBack;

    private void initView(View view) {
        tvToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.school_handbook));
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        llNoResources = (LinearLayout) view.findViewById(R.id.ll_no_resources);
        rvHandbook = (RecyclerView) view.findViewById(R.id.rv_handbook);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvHandbook.setLayoutManager(layoutManager);

        llChangeSchool = (LinearLayout) view.findViewById(R.id.ll_handbook_change_school);
        llInviteFriend = (LinearLayout) view.findViewById(R.id.ll_handbook_invite_friend);
        llProshop = (LinearLayout) view.findViewById(R.id.ll_handbook_proshop);

        llChangeSchool.setOnClickListener(this);
        llInviteFriend.setOnClickListener(this);
        llProshop.setOnClickListener(this);

        getHandbook();
    }

    private void getHandbook() {
        // The listener stays attached until the view is destroyed, so any change under
        // files/handbook for this school rebuilds the whole list.
        handbookQuery = AppController.getFBDatabaseReference().child("files").child("handbook").orderByChild("school_id").equalTo(school_id);
        handbookListener = handbookQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list is built on each delivery, so removed files drop out of the display.
                List<Handbook> handbookList = new ArrayList<>();

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    String id = childDataSnapshot.getKey();
                    // getValue(String.class) returns null when the child is absent, so any of
                    // these fields may be null.
                    String upd_at = childDataSnapshot.child("updated_at").getValue(String.class);
                    String crtd_at = childDataSnapshot.child("created_at").getValue(String.class);
                    String file_url = childDataSnapshot.child("file_url").getValue(String.class);
                    String file_name = childDataSnapshot.child("file_name").getValue(String.class);
                    String org_id = childDataSnapshot.child("organization_id").getValue(String.class);
                    String title = childDataSnapshot.child("title").getValue(String.class);

                    Handbook handbook = new Handbook(id,crtd_at,file_url,file_name,org_id,title,upd_at);
                    handbookList.add(handbook);
                }

                // The empty view is the default. If a later delivery is empty, the list is hidden
                // but its previous adapter is kept.
                llNoResources.setVisibility(View.VISIBLE);
                rvHandbook.setVisibility(View.GONE);

                if (handbookList.size() >0) {
                    llNoResources.setVisibility(View.GONE);
                    rvHandbook.setVisibility(View.VISIBLE);
                    // most recently updated first
                    Collections.sort(handbookList, new Comparator<Handbook>() {
                        @Override
                        public int compare(Handbook o1, Handbook o2) {
                            // Compares updated_at as plain strings in descending order. This
                            // follows time order only when every value uses the same fixed-width
                            // format; for example, "12:30" sorts ahead of "09:15".
                            return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());
                        }
                    });
                    // A new adapter is built on every delivery.
                    handbookAdapter = new HandbookAdapter(getActivity(), handbookList);
                    handbookAdapter.SetOnItemClickListener(new HandbookAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Handbook handbook) {
                            // This flag is saved before any PDF screen is opened.
                            PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                            Intent intent = new Intent(MainActivity.getInstance(), PDFActivity.class);
                            // The URL, title and file name come straight from the stored fields
                            // and may be null.
                            intent.putExtra(PDFActivity.KEY_DOCUMENT_URL, handbook.getFileUrl());
                            intent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, handbook.getTitle());
                            intent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, handbook.getFileName());
                            MainActivity.getInstance().startActivity(intent);
                        }
                    });
                    // The adapter is wrapped in an alpha-in animator, which is wrapped in a
                    // scale-in animator. Only the outer wrapper is set on the RecyclerView.
                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(handbookAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                    rvHandbook.setAdapter(scaleAdapter);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to read value." + databaseError.toException());

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both back controls return to the main menu fragment. The three shortcut rows open school
        // settings, the invite fragment or the pro shop.
        switch (v.getId()){
            case R.id.iv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
            case R.id.ll_handbook_change_school:
                // This flag is saved only before school settings opens, not before the invite or
                // pro shop screens.
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                startActivity(new Intent(MainActivity.getInstance(), SchoolSettingsActivity.class));
                break;
            case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
            case R.id.ll_handbook_invite_friend:
                MainActivity.getInstance()._fragmentManager.switchTo(InviteFragment.class, null, 0, 0);
                break;
            case R.id.ll_handbook_proshop:
                MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), com.alderen.proshop.ProShopActivity.class));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the listener would keep rebuilding an adapter for views that no longer
        // exist.
        handbookQuery.removeEventListener(handbookListener);
    }
}
