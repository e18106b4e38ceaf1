package com.alderen.helper;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alderen.PrivateLessonActivity;

import java.util.HashMap;

/**
 * A simple hash map class to manage switching between fragments
 */
public class PrivateLessonFragmentManager {
    private final FragmentManager fragmentManager;
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private final int container;
    private String current;
    private PrivateLessonActivity activity;

    /**
     * Create a fragment manager
     * @param activity Activity whose support fragment manager is used
     * @param container Resource ID of container to fill with fragments. ViewGroup to host fragments go in here
     */
    public PrivateLessonFragmentManager(PrivateLessonActivity activity, @IdRes int container) {
        this.activity = activity;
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
     * The actual fragment switching logic.
     * Passing null to arguments will result in instantiate being called without arguments, if the fragment
     * doesn't exists. Otherwise, the arguments will be used to set the retrieved fragment's arguments.
     * @param fragmentClass The fragment class to switch to
     * @param arguments Arguments to be set
     */
    public void switchTo(Class<? extends Fragment> fragmentClass, @Nullable Bundle arguments, int enterAnim,int exitAnim) {
        // The fully qualified class name is both the map key and the fragment tag, so there is one
        // instance per class.
        String className = fragmentClass.getName();

        if (current != null && current != className) {
            // The previous fragment is removed, not hidden, and is detached from the manager.
            fragmentManager.beginTransaction().remove(fragments.get(current)).commit();
        }

        // Runs the queued transactions, so the lookup below sees what they add and remove.
        fragmentManager.executePendingTransactions();

        // The check uses the manager's tag lookup, not the map, so a fragment the manager still
        // holds is reused.
        if (fragmentManager.findFragmentByTag(className) == null) {
            Fragment fragment = Fragment.instantiate(activity, className);
            if (arguments != null) {
                // Arguments can be set before the fragment is added; later calls go through the
                // else branch.
                fragment.setArguments(arguments);
            }
            fragments.put(className, fragment);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The animations must be set before add or show to apply to that operation.
            fragmentTransaction.setCustomAnimations(enterAnim,exitAnim);
            fragmentTransaction.add(container, fragment, className).commit();
        } else {
            if (arguments != null) {
                fragments.get(className).setArguments(arguments);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enterAnim,exitAnim);
            fragmentTransaction.show(fragments.get(className)).commit();
        }

        // Recorded last, so the next switch removes this fragment.
        current = className;
    }

    /**
     * Get a managed fragment if it was already created.
     * You'd typically use this to call public methods
     * @param fragmentClass Class object of the fragment
     * @return Fragment extending the desired class, else null
     */
    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        // Returns null for classes never switched to. A removed fragment may still be returned
        // from the map.
        return fragments.get(fragmentClass.getName());
    }

    /**
     * A fragment's fully qualified classname, in other words, the class with package name
     * @return Fully qualified class name
     */
    public String getCurrentFragment() {
        return current;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
