/*
 * Static helpers for Android screens: action bar styling, a current-location lookup with a maps
 * directions link, email and dialer intents, conversions between date-string formats, and a
 * phone-number formatting TextWatcher. getCurrLocation asks the best provider for one update
 * through the empty shared locationListener, then returns the most accurate cached fix found by
 * getLastKnownLocation. getDirectionIntent turns such a position and a destination into a maps URL
 * through getDirectionsURL. Each date helper builds new SimpleDateFormat objects on every call, so
 * no formatter is shared between calls or threads. On a ParseException they print the stack trace
 * and return an empty string or, in one case, an error text.
 */
package com.alderen.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.alderen.MainActivity;
import com.alderen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BasicUtils {

    /**
     * Holds the dialog from the latest showErrorDialog call so its click listener can dismiss it;
     * being static, each call replaces the reference.
     */
    static Dialog dialog;
    /**
     * Empty listener; it only exists to pass to requestSingleUpdate so a provider produces a fix.
     */
    public static LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Colors the action bar with the toolbar_color resource and hides the up arrow; a null action
     * bar is left alone.
     */
    public static void setActionBar(Context context, ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.toolbar_color)));
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Same background as setActionBar, but shows the up arrow with the ic_arrow_back drawable.
     */
    public static void setActionBarHome(Context context, ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.toolbar_color)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
    }

    /**
     * Used by the location helpers to decide whether the runtime fine-location permission has to
     * be checked before a location is read.
     */
    public static boolean checkIfMarshmallowOrLater() {
        // True on Android 6.0 (API 23) and later
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Builds a maps URL with saddr and daddr as "lat,lng"; for example origin (1.5, 2.5) gives
     * saddr=1.5,2.5. A null origin leaves saddr empty.
     */
    public static String getDirectionsURL(LatLng origin, LatLng dest) {
        // dest is read without a null test, so it must be non-null; a null origin with dest (3.0,
        // 4.0) gives saddr=&daddr=3.0,4.0.
        return "http://maps.google.com/maps?saddr=" + (origin == null ? "" : origin.latitude + "," + origin.longitude) + "&daddr=" + Double.toString(dest.latitude) + "," + Double.toString(dest.longitude);
    }

    /**
     * Returns the current position as a LatLng, or null when the permission is missing on API 23
     * or later or when no enabled provider holds a cached fix. The LocationManager comes from
     * MainActivity, while context is only passed on to getLastKnownLocation.
     */
    public static LatLng getCurrLocation(Context context) {
        LocationManager locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With false, the provider may be disabled; where location may be read, it is asked for
        // one update.
        String bestProvider = locationManager.getBestProvider(criteria, false);

        Location location = null;
        // Before API 23 location permission is granted at install time, so that branch reads
        // without a check; from API 23 on, nothing is requested without the fine-location grant,
        // and location stays null.
        if (checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A null Looper delivers the update on the calling thread's looper, and the
                // listener ignores it. The value returned comes from the cached fixes read on the
                // next line, not from this request.
                locationManager.requestSingleUpdate(bestProvider, locationListener, null);
                location = getLastKnownLocation(context);
            }
        } else {
            locationManager.requestSingleUpdate(bestProvider, locationListener, null);
            location = getLastKnownLocation(context);
        }

        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            return null;
        }
    }

    public static void getDirectionIntent(Activity activity, LatLng sourcePosition, LatLng destPosition) {
        // Both branches start the same directions intent; with no source position the URL leaves
        // the origin empty.
        if (sourcePosition != null) {
            // ACTION_VIEW on the http maps URL lets the system choose an app, such as a maps app
            // or a browser, to show the route.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getDirectionsURL(sourcePosition, destPosition)));
            activity.startActivity(intent);
        } else {
            Toast.makeText(MainActivity.getInstance(), "Cannot Get Current Location", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getDirectionsURL(sourcePosition, destPosition)));
            activity.startActivity(intent);
        }
    }

    /**
     * Checks each enabled provider from getProviders(true), reads its cached fix where permission
     * allows, and returns the most accurate one. It returns null for an empty provider list, for a
     * missing permission on API 23 or later, or when no provider has a fix.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = null;
            if (checkIfMarshmallowOrLater()) {
                if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    l = locationManager.getLastKnownLocation(provider);
                }
            } else {
                l = locationManager.getLastKnownLocation(provider);
            }
            if (l == null) {
                continue;
            }
            // Keep the most accurate fix among all providers
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                // Accuracy is an estimated radius in meters, so the smaller value wins: fixes of
                // 30 m and then 8 m end with the 8 m one. An equal accuracy keeps the earlier
                // provider's fix because the test is strict.
                bestLocation = l;
            }
        }
        return bestLocation == null ? null : bestLocation;
    }

    /**
     * Starts an ACTION_SEND intent of type message/rfc822 with emailTo as the only recipient in
     * EXTRA_EMAIL. If no installed activity accepts it, the ActivityNotFoundException is caught
     * and an error dialog appears instead of a crash.
     */
    public static void emailIntent(final Activity activity, final String emailTo, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorDialog(activity, "There is no Email App installed.");
        }
    }

    /**
     * The click listener dismisses through the static dialog field, which is assigned before
     * show(), so a click finds the dialog in place.
     */
    private static void showErrorDialog(Context context, String message) {
        dialog = Commons.getMessageDialog(context, "There is no Email App installed.", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call to
     * the user, so no call permission is needed; "5551234567" becomes tel:5551234567.
     */
    public static void callPhoneIntent(Activity activity, String phoneNumber) {
        Intent intentPhoneCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intentPhoneCall);
    }

    /**
     * Converts a UTC timestamp to device-local time: "2020-03-05T14:30:00.000Z" on a device at
     * UTC+2 gives "2020-03-05 16:30:00". The Z is matched as a literal, so the input must be in
     * UTC and end in Z; any parse failure returns an empty string.
     */
    public static String formatDateTimeToLocal(String dateStr){
        Log.d("TIME_ZONE", TimeZone.getDefault().toString());

        SimpleDateFormat utcTimeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcTimeZoneFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        localFormat.setTimeZone(TimeZone.getDefault());

        String localTime = "";

        try {
            Date date = utcTimeZoneFormat.parse(dateStr);
            localTime = localFormat.format(date);
            System.out.println("UTC DATE = " + dateStr + " // TIME ZONE DATE = " + localTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localTime;
    }

    /**
     * Reverse of formatDateTimeToLocal: "2020-03-05 16:30:00" read in a UTC+2 device zone gives
     * "2020-03-05T14:30:00.000Z". On failure it returns an error sentence rather than an empty
     * string, so callers receive non-date text.
     */
    public static String formatDateTimeLocalToUtcDate(String dateStr){

        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        localFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat utcTimeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcTimeZoneFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String utcTime ="";
        try {
            Date date = localFormat.parse(dateStr);
            utcTime = utcTimeZoneFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            utcTime = "Error in date formatting local to UTC";
        }

        return utcTime;
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss", or failing that "yyyy-MM-dd HH:mm", into month name, day
     * and 12-hour time; for example, "2020-03-05 14:30" becomes "March 05 02:30 PM" in an English
     * locale. String.valueOf turns null into "null", which fails both patterns and returns an
     * empty string.
     */
    public static String changeDateFormat(String toTransform) {
        String dateTxt = "";
        SimpleDateFormat timestampToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat arrangeDate = new SimpleDateFormat("MMMM dd hh:mm a");
        Date date = new Date();

        try {
            date = timestampToDate.parse(String.valueOf(toTransform));
            dateTxt = arrangeDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A second chance for timestamps without seconds, which the first pattern rejects.
            SimpleDateFormat timestampToDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                date = timestampToDate2.parse(String.valueOf(toTransform));
                dateTxt = arrangeDate.format(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return dateTxt;
    }

    /**
     * Gives a short numeric date: "2020-03-05 14:30:00" becomes "03/05/20". Input without seconds
     * fails to parse and yields an empty string.
     */
    public static String dateFormat(String toTransform) {
        String dateFormat = "";
        SimpleDateFormat timestampToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat arrangeDate = new SimpleDateFormat("MM/dd/yy");
        Date date;

        try {
            date = timestampToDate.parse(toTransform);
            dateFormat = arrangeDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat;
    }

    /**
     * Returns the short month name. The first pattern uses hh, the 12-hour field, so input
     * "2020-03-05 14:30" still parses leniently. The fallback parses a bare date in the device
     * zone, the zone the formatting uses.
     */
    public static String getDateMonth(String toTransform) {
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timestampToDate = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        SimpleDateFormat arrangeDate = new SimpleDateFormat("MMM");
        String dateFormat = "";
        Date date = new Date();
        Boolean failedTry = false;
        try {
            dateOnlyFormat.setTimeZone(TimeZone.getDefault());
            // "2020-03-05 02:30" gives "Mar"; a date without a time fails here and sets failedTry.
            date = timestampToDate.parse(String.valueOf(toTransform));
            dateFormat = arrangeDate.format(date);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
            failedTry = true;
        }
        // The date-only pattern runs only after the first parse failed, so "2020-03-05" also gives
        // "Mar"; if both fail the result is empty.
        if(failedTry) {
            try {
                date = dateOnlyFormat.parse(String.valueOf(toTransform));
                dateFormat = arrangeDate.format(date);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        return dateFormat;
    }

    /**
     * Day-of-month counterpart of getDateMonth with the same two patterns and the same zones.
     */
    public static String getDateDay(String toTransform) {
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timestampToDate = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        SimpleDateFormat arrangeDate = new SimpleDateFormat("dd");
        Date date = new Date();
        String dateFormat = "";
        Boolean failedTry = false;
        try {
            dateOnlyFormat.setTimeZone(TimeZone.getDefault());
            // "2020-03-05 14:30" gives "05", and a bare "2020-03-05" reaches the same result
            // through the fallback below.
            date = timestampToDate.parse(String.valueOf(toTransform));
            dateFormat = arrangeDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            failedTry = true;
        }

        if(failedTry) {
            try {
                date = dateOnlyFormat.parse(String.valueOf(toTransform));
                dateFormat = arrangeDate.format(date);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        return dateFormat;
    }



    /**
     * Returns a watcher for mEditText that rewrites typed digits into "(ddd) ddd-dddd" form; for
     * example, "5551234567" becomes "(555) 123-4567". None of the overrides call super, so the
     * base class's own formatting does not run, and only afterTextChanged reformats.
     */
    public static PhoneNumberFormattingTextWatcher defaultPhoneNumberFormattingTextWatcher(EditText mEditText) {
        return new PhoneNumberFormattingTextWatcher() {
            // backspacingFlag marks a deleting edit, editedFlag marks the text change this watcher
            // causes itself, and cursorComplement counts the characters after the cursor.
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;
            private int cursorComplement;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Counting from the end lets the cursor keep its place after characters are
                // inserted before it: 10 characters with the cursor at 7 gives 3.
                cursorComplement = s.length() - mEditText.getSelectionStart();
                // more characters removed than added means the user is deleting
                if (count > after) {
                    backspacingFlag = true;
                } else {
                    backspacingFlag = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                // Strips everything but digits, so formatting restarts from the raw number: "(555)
                // 12" becomes "55512".
                String working = text.toString().replaceAll("[^\\d]", "");
                // setText below re-enters this watcher; editedFlag makes that nested call only
                // reset the flag instead of formatting again.
                if (!editedFlag) {

                    // From 6 digits, while not deleting: "555123" gives "(555) 123-" and "5551234"
                    // gives "(555) 123-4"; any digits past the tenth stay after the dash.
                    if (working.length() >= 6 && !backspacingFlag) {
                        editedFlag = true;
                        mEditText.setText("(" + working.substring(0,3) + ") " + working.substring(3,6) + "-" + working.substring(6));
                        // Puts the cursor cursorComplement characters from the end of the new
                        // text.
                        mEditText.setSelection(mEditText.getText().length() - cursorComplement);
                    } else if (working.length() >=3 && !backspacingFlag)   {
                        editedFlag = true;
                        mEditText.setText("(" + working.substring(0,3) + ") " + working.substring(3));
                        mEditText.setSelection(mEditText.getText().length() - cursorComplement);
                    }
                } else {
                    editedFlag = false;
                }
            }
        };
    }

    /**
     * Splits a "yyyy-MM-dd HH:mm:ss" timestamp into a date and a 12-hour time joined by " AT ":
     * "2020-03-05 14:30:00" gives "Mar 05, 2020 AT 02:30:00 PM" in an English locale. On a parse
     * failure the result is empty.
     */
    public static String dateParser(String timestamp) {
        SimpleDateFormat timestampToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat arrangeDate = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
        Date date = new Date();
        String dateFormat = "";

        try {
            date = timestampToDate.parse(timestamp);
            String mDate = arrangeDate.format(date);
            String mTime = timeFormat.format(date);
            dateFormat = mDate + " AT " + mTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat;
    }
}
