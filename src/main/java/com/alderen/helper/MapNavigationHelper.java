/*
 * Opens map directions and finds the device's position. getCurrLocation asks for a fresh fix but
 * answers from getLastKnownLocation, which picks the most accurate cached fix among enabled
 * providers. getDirectionIntent turns a destination into a Maps search URL via getDirectionsURL
 * and starts an activity to view it. On Android 6.0 and later, location reads are guarded by a
 * runtime permission check, and a null position means either no permission or no cached fix.
 */
package com.alderen.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.alderen.MainActivity;

import java.util.List;

public class MapNavigationHelper {
    /**
     * Build.VERSION_CODES.M is Android 6.0 (API 23), the first level where dangerous permissions
     * such as location are granted at runtime.
     */
    public static boolean checkIfMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void getDirectionIntent(Activity activity, LatLng startPos, LatLng endPos) {
        // A null start shows a toast through the MainActivity instance, then still opens the
        // destination, with (0, 0) passed as the origin.
        if (startPos != null) {
            final Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getDirectionsURL(startPos, endPos)));
            activity.startActivity(directionsIntent);
        } else {
            Toast.makeText(MainActivity.getInstance(), "Cannot Get Current Location", Toast.LENGTH_LONG).show();
            final Intent directionsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getDirectionsURL(new LatLng(0, 0), endPos)));
            activity.startActivity(directionsIntent);
        }

    }

    /**
     * Latitude and longitude are written with Double.toString and joined by a comma, so for dest
     * (37.5, -122.25) the query part becomes 37.5,-122.25.
     */
    public static String getDirectionsURL(LatLng origin, LatLng dest) {
        StringBuilder url = new StringBuilder();
        url.append("https://www.google.com/maps/search/?api=1&query=");
        url.append(Double.toString(dest.latitude));
        url.append(",");
        url.append(Double.toString(dest.longitude));
        Log.d("LONG_LAT", url.toString());
        return url.toString();
    }

    public static LatLng getCurrLocation(Context context) {
        LocationManager locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);

        // With enabledOnly set to false, the chosen provider may be one that is switched off; the
        // default Criteria sets no accuracy or power requirement.
        String bestProvider = locationManager.getBestProvider(new Criteria(), false);

        Location location;

        // From Android 6.0 on, location permission is granted at runtime and must be checked
        // before any request or read. The static no-op listener is registered for one update.
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A null Looper delivers the update on the calling thread's Looper, so this must
                // run on a thread that has one, such as the main thread; nothing waits for the fix
                // it yields.
                locationManager.requestSingleUpdate(bestProvider, locationListener, null);
                location = getLastKnownLocation(context);
            } else {
                location = null;
            }
        } else {
            locationManager.requestSingleUpdate(bestProvider, locationListener, null);
            location = getLastKnownLocation(context);
        }

        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    public static Location getLastKnownLocation(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        Location lastKnownLocation;
        for (String provider : providers) {
            if (checkIfMarshmallowOrLater()) {
                if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lastKnownLocation = locationManager.getLastKnownLocation(provider);
                } else {
                    lastKnownLocation = null;
                }
            } else {
                lastKnownLocation = locationManager.getLastKnownLocation(provider);
            }
            if (lastKnownLocation == null) {
                continue;
            }
            // Accuracy is a radius in meters, so smaller wins: with GPS at 8 m and network at 40
            // m, the GPS fix is returned whatever its age.
            if (bestLocation == null || lastKnownLocation.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = lastKnownLocation;
            }
        }
        if (bestLocation == null) {
            return null;
        }
        return bestLocation;
    }

    /**
     * Listener that ignores all updates. It exists only to satisfy requestSingleUpdate.
     */
    public static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
}
