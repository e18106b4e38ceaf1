/*
 * Hosts the app's screens in one container. onCreate marks the app as open, starts a live listener
 * that fills Commons.features with feature passwords, and switches the CustomFragmentManager to
 * the main menu. Other code reaches the running activity through getInstance and its fragment
 * manager. updateBadges refreshes the menu only while it is the current screen, and onDestroy
 * marks the app as closed again.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.fragment.MainMenuFragment;
import com.alderen.helper.Commons;
import com.alderen.helper.CustomFragmentManager;
import com.alderen.helper.FirebaseTables;
import com.alderen.helper.PrefManager;
import com.alderen.model.Feature;

import java.util.HashMap;

/**
 * The main screen: one container that shows the main menu and the screens its tiles open.
 */
public class MainActivity extends AppCompatActivity {

    public static final int STORAGE_PERMISSION = 100;

    /**
     * Set by the constructor, so it holds the most recently created activity; nothing here clears
     * it.
     */
    private static MainActivity _instance = null;

    public static MainActivity getInstance() {
        return _instance;
    }

    public MainActivity() {
        super();
        _instance = this;
    }

    public CustomFragmentManager _fragmentManager;

    public CustomFragmentManager get_fragmentManager() {
        return _fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with the false written in onDestroy.
        PrefManager.getInstance(this).save("IS_APP_OPEN", true);

        // Feature name -> password; a tile whose feature has a password asks for it
        Commons.features = new HashMap<>();
        // addValueEventListener fires now and again on every change, so the map follows edits made
        // in the database while the app runs.
        AppController.getFBDatabaseReference().child(FirebaseTables.FEATURE).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared before refilling so features removed from the database drop out; a
                // duplicate feature name keeps the last value read.
                Commons.features.clear();
                for (DataSnapshot featureSnap : dataSnapshot.getChildren()) {
                    Feature feature = featureSnap.getValue(Feature.class);
                    Commons.features.put(feature.getFeatureName(), feature.getFeaturePassword());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        _fragmentManager = new CustomFragmentManager(this, R.id.main_container);
        _fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
    }

    /**
     * Rebuilds the menu's view while it shows, so its badges are read again.
     */
    public void updateBadges() {
        // The current fragment is compared by class name, so the rebuild happens only while the
        // menu is the screen shown.
        Fragment menu = _fragmentManager.getFragment(MainMenuFragment.class);
        if (menu != null && menu.isAdded() && MainMenuFragment.class.getName().equals(_fragmentManager.getCurrentFragment())) {
            // Detaching and attaching destroys and recreates the fragment's view, so its view code
            // runs again; commitAllowingStateLoss lets this run after the state was saved without
            // throwing.
            getSupportFragmentManager().beginTransaction().detach(menu).attach(menu).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Written before super.onDestroy, paired with the true written in onCreate.
        PrefManager.getInstance(this).save("IS_APP_OPEN", false);
        super.onDestroy();
    }
}
