/*
 * Manages which fragment an EventReceiptActivity shows in one container, one fragment at a time,
 * picked by class. A map caches each instance under its class name, which is also its fragment
 * tag, and current names the class on screen. On switchTo, the shown fragment is removed, queued
 * work is flushed, and the target is either created by name and added or found by tag and shown.
 * getFragment returns the cached instance.
 */
package com.alderen.helper;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alderen.EventReceiptActivity;

import java.util.HashMap;

public class EventReceiptFragmentManager {
    /**
     * Maps a class name to the instance last created or restored for it; removing a fragment from
     * the screen does not clear its entry.
     */
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private final FragmentManager fragmentManager;
    private final int container;
    /**
     * Class name of the visible fragment; it stays null until the constructor restores one or
     * switchTo runs.
     */
    private String current;
    private EventReceiptActivity activity;

    public EventReceiptFragmentManager(EventReceiptActivity activity, @IdRes int container) {
        this.activity = activity;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.container = container;
        // A recreated activity gets back the fragment it showed; it becomes the current one.
        Fragment restored = fragmentManager.findFragmentById(container);
        if (restored != null) {
            current = restored.getClass().getName();
            fragments.put(current, restored);
        }
    }

    //Removes the current fragment, then adds the requested one or shows it if it is already added
    public void switchTo(Class<? extends Fragment> fragmentClass, @Nullable Bundle bundle, int enterAnim, int exitAnim) {
        String name = fragmentClass.getName();

        if (current != null && current != name) {
            fragmentManager.beginTransaction().remove(fragments.get(current)).commit();
        }

        // Runs the queued transactions, so the lookup below sees what they add and remove.
        fragmentManager.executePendingTransactions();

        // Every fragment switched away from has already been removed, so only the current class
        // can still be found here. Any other class is rebuilt from scratch, and older state of
        // that class is lost.
        if (fragmentManager.findFragmentByTag(name) == null) {
            Fragment fragment = Fragment.instantiate(activity, name);
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            fragments.put(name, fragment);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            // This only queues the add, and it throws IllegalStateException if the activity has
            // already saved its state.
            transaction.add(container, fragment, name).commit();
        } else {
            if (bundle != null) {
                fragments.get(name).setArguments(bundle);
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            transaction.show(fragments.get(name)).commit();
        }

        current = name;
    }

    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        return fragments.get(fragmentClass.getName());
    }

    public String getCurrentFragment() {
        return current;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
