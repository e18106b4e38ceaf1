/*
 * Swaps fragments inside one activity container. It keeps a map from fragment class name to the
 * instance last created for it, and the class name of the fragment on screen. switchTo commits
 * removal of the current fragment and flushes pending transactions. It then either instantiates
 * and adds a fragment tagged with its class name, or shows the one already found under that tag.
 * The constructor picks up any fragment already in the container, so the map and the current name
 * start in step with it.
 */
package com.alderen.proshop;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public class ProShopFragManager {

    private ProShopActivity activity;
    private final FragmentManager fragmentManager;
    /**
     * Keyed by class name, the same string used as the add tag. Entries stay after their fragment
     * is removed, so getFragment can return a detached instance.
     */
    private final HashMap<String, Fragment> fragments;
    private final int container;
    /**
     * Null until the first switch, unless the constructor found a fragment in the container.
     */
    private String current;

    public ProShopFragManager(ProShopActivity activity,
                               @IdRes int container) {
        this.activity = activity;
        fragments = new HashMap<>();
        fragmentManager = this.activity.getSupportFragmentManager();
        this.container = container;
        // A recreated activity gets back the fragment it showed; it becomes the current one.
        Fragment restored = fragmentManager.findFragmentById(container);
        if (restored != null) {
            current = restored.getClass().getName();
            fragments.put(current, restored);
        }
    }

    /**
     * New args also replace those of an existing fragment. The shown callers pass 0 for animIn and
     * animOut, which sets no animation.
     */
    public void switchTo(Class<? extends Fragment> fragmentClass, @Nullable Bundle args, int animIn, int animOut) {
        String name = fragmentClass.getName();
        if (current != null && current != name) {
            fragmentManager.beginTransaction()
                    .remove(fragments.get(current)).commit();
        }
        // Runs the queued transactions, so the lookup below sees what they add and remove.
        fragmentManager.executePendingTransactions();
        if (fragmentManager.findFragmentByTag(name) == null) {
            Fragment fragment = Fragment.instantiate(activity, name);
            if (args != null) {
                fragment.setArguments(args);
            }
            fragments.put(name, fragment);
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.setCustomAnimations(animIn, animOut);
            transaction
                    .add(container, fragment, name).commit();
        } else {
            if (args != null) {
                fragments.get(name).setArguments(args);
            }
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.setCustomAnimations(animIn, animOut);
            transaction
                    .show(fragments.get(name)).commit();
        }
        current = name;
    }

    @Nullable
    public Fragment getFragment(
            Class<? extends Fragment> fragmentClass) {
        return fragments.get(fragmentClass.getName());
    }

    public String getCurrentFragment() {
        return current;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
