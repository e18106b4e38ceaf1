/*
 * Wraps one private SharedPreferences file for app-wide settings: key names are declared as
 * constants, and typed save and get methods write and read them. Writes use apply, so memory
 * updates at once and the disk write follows in the background. Reads fall back to an empty
 * string, 0 or false. The three first-time getters are the exception: they default to true, so a
 * fresh install counts as a first run until a setter stores false. A shared instance comes from
 * getInstance, though the public constructor opens the same file.
 */
package com.alderen.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alderen.R;

public class PrefManager {

    public static final String IS_FIRST_TIME_LAUNCH = "com.alderen.jjTKD.IS_FIRST_TIME_LAUNCH";
    public static final String IS_FIRST_TIME_NOTICE = "com.alderen.jjTKD.IS_FIRST_TIME_NOTICE";
    public static final String IS_FIRST_TIME_SCHOOL_SELECTION = "com.alderen.jjTKD.IS_FIRST_SCHOOL_LAUNCH";
    /**
     * Runtime flag held in memory; saving the "IS_APP_OPEN" preference also sets it.
     */
    public static boolean IS_APP_OPEN;

    public static final String KEY_USER_DECLINED_PHONE_PERMISSION = "declined_phone_permission";

    public static final String KEY_SCHOOL = "com.alderen.jjTKD.SAVED_SCHOOL";
    public static final String KEY_CUSTOMER_ID = "com.alderen.jjTKD.SAVED_CUSTOMER_ID";

    public static final String KEY_APP_INSTALLED_TRACKER = "com.alderen.jjTKD.APP_INSTALLED_TRACKER";
    public static final String KEY_EMAIL_CHECKOUT = "com.alderen.jjTKD.KEY_EMAIL_CHECKOUT";

    // Item counters per section
    public static final String KEY_CLASS_COUNTER = "com.alderen.jjTKD.KEY_CLASS_COUNTER";
    public static final String KEY_ANNOUNCEMENT_COUNTER = "com.alderen.jjTKD.KEY_ANNOUNCEMENT_COUNTER";
    public static final String KEY_EVENTS_COUNTER = "com.alderen.jjTKD.KEY_EVENTS_COUNTER";
    public static final String KEY_RESOURCES_COUNTER = "com.alderen.jjTKD.KEY_RESOURCES_COUNTER";
    public static final String KEY_CONTACT_US_COUNTER = "com.alderen.jjTKD.KEY_CONTACT_US_COUNTER";
    public static final String KEY_VIDEO_COUNTER = "com.alderen.jjTKD.KEY_VIDEO_COUNTER";

    // Section passwords
    public static final String PWD_ANNOUNCEMENT = "com.alderen.jjTKD.PWD_ANNOUNCEMENT";
    public static final String PWD_NEWS_EVENTS = "com.alderen.jjTKD.PWD_NEWS_EVENTS";
    public static final String PWD_CLASS_SCHEDULE = "com.alderen.jjTKD.PWD_CLASS_SCHEDULE";
    public static final String PWD_CONTACT = "com.alderen.jjTKD.PWD_CONTACT";
    public static final String PWD_VIDEO = "com.alderen.jjTKD.PWD_VIDEO";
    public static final String PWD_STUDENT_RESOURCES = "com.alderen.jjTKD.PWD_STUDENT_RESOURCES";

    public static final String IS_APP_PASSWORD_SET = "com.alderen.jjTKD.IS_APP_PASSWORD_SET";

    // Class schedule file's title, description and update date
    public static final String KEY_CLASS_SCHEDULE_TITLE = "com.alderen.jjTKD.KEY_CLASS_SCHEDULE_TITLE";
    public static final String KEY_CLASS_SCHEDULE_DESCRIPTION = "com.alderen.jjTKD.KEY_CLASS_SCHEDULE_DESCRIPTION";
    public static final String KEY_CLASS_SCHEDULE_FILE = "com.alderen.jjTKD.KEY_CLASS_SCHEDULE_FILE";
    public static final String KEY_CLASS_SCHEDULE_UPDATE_AT_DATE = "com.alderen.jjTKD.KEY_CLASS_SCHEDULE_UPDATE_AT_DATE";

    // School id the class schedule belongs to
    public static final String KEY_CLASS_SCHEDULE_SCHOOL_ID = "com.alderen.jjTKD.KEY_CLASS_SCHEDULE_SCHOOL_ID";

    public static final String KEY_SAVED_MSG_CNTR = "com.alderen.jjTKD.SAVED_MSG_COUNTER";

    private static PrefManager instance;

    /**
     * Built lazily from the first caller's context; later calls return that instance and ignore
     * their argument.
     */
    public static PrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefManager(context);
        }
        return instance;
    }

    private SharedPreferences preferences;

    public PrefManager(Context context) {
        // The file name is the package name plus a string resource. For example, "com.alderen"
        // and "prefs" give "com.alderen.prefs".
        preferences = context.getSharedPreferences(context.getPackageName() + "." +
               context.getResources().getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        // Once a key is removed, contains returns false and the getters return their defaults
        // again.
        preferences.edit().remove(key).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        // Only the exact key IS_APP_OPEN mirrors the value into the static field; none of the
        // constants declared here equal it, so this branch runs only for callers passing that
        // literal.
        if ("IS_APP_OPEN".equals(key)) IS_APP_OPEN = value;
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Needed to tell a missing key from a stored default: getInt returns 0 both when nothing is
     * saved and when 0 was saved.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * The key comes from the caller and is not fixed to IS_FIRST_TIME_LAUNCH, so the getter below
     * only sees the value if the caller passes that constant.
     */
    public void setIsFirstTimeLaunch(String KEY, boolean isFirstTime) {
        preferences.edit().putBoolean(KEY, isFirstTime).apply();
    }

    /**
     * Defaults to true, so it reports a first launch until false is stored under
     * IS_FIRST_TIME_LAUNCH.
     */
    public boolean getIsFirstTimeLaunch() {
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setIsFirstTimeSchoolSelection(String KEY, boolean isFirstTime) {
        preferences.edit().putBoolean(KEY, isFirstTime).apply();
    }

    /**
     * Reads IS_FIRST_TIME_SCHOOL_SELECTION, whose stored name ends in IS_FIRST_SCHOOL_LAUNCH, and
     * defaults to true like the launch flag.
     */
    public boolean getIsFirstTimeSchoolSelection() {
        return preferences.getBoolean(IS_FIRST_TIME_SCHOOL_SELECTION, true);
    }

    public boolean getFirstTimeNotice() {
        return preferences.getBoolean(IS_FIRST_TIME_NOTICE, true);
    }

    /**
     * Like the other first-time setters, this writes under whatever key is passed, while
     * getFirstTimeNotice reads only IS_FIRST_TIME_NOTICE.
     */
    public void setFirstTimeNotice(String KEY, boolean isFirstTime) {
        preferences.edit().putBoolean(KEY, isFirstTime).apply();
    }
}
