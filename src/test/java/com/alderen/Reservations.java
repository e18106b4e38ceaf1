/*
 * Shared helpers for the reservation tests: reset seeds the database and the chosen school, and
 * hub opens the Student Resources menu. choose, pick, type and details drive individual fields,
 * and text reads one back. pick relies on first, a depth-first search of the view tree, to find
 * the date and time pickers in the dialog the field opens.
 */
package com.alderen;

import static com.alderen.AppHarness.ORG;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alderen.helper.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the reservation tests share: the North Dojo's settings, and the screens' fields. */
final class Reservations {

    private Reservations() {
    }

    /** North Dojo with its birthday and lesson prices, the given fee setting and Stripe's fee. */
    static void reset(String resourceSettings) throws Exception {
        // Seeds a device record for this install's token with one badge, the North school, the fee
        // settings passed in, and Stripe's 0.30 + 2.9%. It also seeds a birthday resource shared
        // by -east and North and a North private-lesson resource, each with two prices.
        AppHarness.reset("{'devices': {'" + ORG + "': {'" + AppHarness.token() + "': {'badges': {'studentHandbook': {'byOrganization': 0, 'bySchool': 0}}}}},"
                + "'schools': {'-north': {'name': 'North Dojo', 'organization_id': '" + ORG + "'}},"
                + "'resource_settings': " + resourceSettings + ", 'stripe_fee': {'dollar_amount': 0.3, 'percentage': 2.9},"
                + "'resources': {'birthday-reservations': {'-b': {'organization_id': '" + ORG + "', 'school_id': '-east,-north',"
                + "  'description': 'Parties', 'file': 'http://127.0.0.1:8642/files/birthday-party.pdf', 'price': {"
                + "  '-1': {'price_title': 'Small party', 'amount': 19.99}, '-2': {'price_title': 'Big party', 'amount': 250}}}},"
                + " 'private-lessons': {'-l': {'organization_id': '" + ORG + "', 'school_id': '-north', 'description': 'Lessons',"
                + "  'price': {'-1': {'price_title': 'Half hour', 'amount': 30}, '-2': {'price_title': 'Hour', 'amount': 49.99}}}}}}");
        // North is saved as the selected school, matching the school ids the resources carry.
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_SCHOOL, "-north");
    }

    /** The main menu's Student resources hub. */
    static MainActivity hub() {
        // Builds MainActivity and idles so the menu is in place before the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AppHarness.tap(main, "Student Resources");
        return main;
    }

    /** Ticks the price row showing this title. */
    static void choose(Activity activity, String title) {
        // The title's text view is found first, and its parent is taken as the price row; if the
        // title isn't on screen, find gives null and getParent throws a NullPointerException.
        View row = (View) AppHarness.find(activity.getWindow().getDecorView(), title).getParent();
        row.findViewById(R.id.rbCostSelect).performClick();
        AppHarness.idle();
    }

    /** Taps a date field and picks the date and time in the picker that opens. */
    static void pick(Activity activity, int field, int year, int month, int day, int hour, int minute) {
        activity.findViewById(field).performClick();
        AppHarness.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so callers pass 0 for January.
        first(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        TimePicker time = first(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        // Confirms with the positive button, then idles before returning.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** The student details every reservation needs, but the guests. */
    static void details(Activity activity) {
        type(activity, R.id.etName, "Mia Chen");
        type(activity, R.id.etAge, "8");
        type(activity, R.id.etPhone, "5551234567");
        type(activity, R.id.etEmail, "mia@example.com");
        type(activity, R.id.etInstructor, "Sensei Ito");
        type(activity, R.id.etSpecialRequest, "Nut-free cake");
    }

    /**
     * Searches depth-first, parent before children and in child order: it returns the view itself
     * when it matches, otherwise the first match in its subtree, or null when there is none.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition also tests for ViewGroup, so a leaf view runs no iterations and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
