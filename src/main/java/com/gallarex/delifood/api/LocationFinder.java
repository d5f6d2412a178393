/*
 * Reads a one-off latitude and longitude for an activity when the object is constructed, choosing
 * between the GPS and network providers. The constructor checks the fine-location permission and
 * which providers are enabled. It then briefly registers the two listeners, removes them, and
 * takes the newer of the providers' last known fixes. Callers check hasLocation before using
 * latitude and longitude; when it is false, no last known fix was chosen and the user was shown a
 * permission request or a dialog instead.
 */
package com.gallarex.delifood.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.gallarex.delifood.R;
import com.gallarex.delifood.tools.Dialogs;

public final class LocationFinder {
    /**
     * Written by the constructor from the chosen last known fix, and by either listener if it gets
     * an update while registered.
     */
    public double             latitude, longitude;
    /**
     * Starts true and is cleared in each branch that ends without a fix: permission not granted,
     * no provider enabled, or neither provider holding a last known location.
     */
    public boolean            hasLocation = true;
    LocationManager           locationManager;
    /**
     * Listen for location updates from the GPS provider
     */
    LocationListener          gpsListener     = new LocationListener() {
        // Stores the fix and unregisters both listeners, so a fix from one provider also stops
        // updates from the other.
        @Override public final void onLocationChanged(Location location) {
            latitude  = location.getLatitude();
            longitude = location.getLongitude();
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }
        @Override public final void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public final void onProviderEnabled(String provider) { }
        @Override public final void onProviderDisabled(String provider) { }
    };
    /**
     * Listen for location updates from the network provider
     */
    LocationListener          networkListener = new LocationListener() {
        // Works the same way as the GPS listener: stores the network fix and unregisters both
        // listeners.
        @Override public final void onLocationChanged(Location location) {
            latitude  = location.getLatitude();
            longitude = location.getLongitude();
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }
        @Override public final void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public final void onProviderEnabled(String provider) { }
        @Override public final void onProviderDisabled(String provider) { }
    };

    /**
     * Retrieves user's last location
     */
    public LocationFinder(final Activity activity) {
        // Acquire a reference to the system Location Manager
        locationManager      = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        final boolean gps    = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean netPrv = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Runtime permissions exist only from API 23, so older systems are treated as granted,
        // since the permission was accepted at install.
        final int hasLocPerm = Build.VERSION.SDK_INT >= 23 ?
                       activity.getBaseContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) :
                       PackageManager.PERMISSION_GRANTED;
        if (hasLocPerm != PackageManager.PERMISSION_GRANTED) { // Denied location usage access
            hasLocation = false;
            // The request is asynchronous: the answer goes to the activity's
            // onRequestPermissionsResult with request code 123, and nothing here updates this
            // object afterwards.
            if (Build.VERSION.SDK_INT >= 23) activity.requestPermissions(
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 123);
        } else if (gps || netPrv) { // Location services enabled
            // Briefly request updates from each enabled provider
            if (gps)   locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,      0, 0.0f, gpsListener);
            // A minimum time of 0 ms and distance of 0.0 m ask for updates as often as the
            // provider delivers them; the registration lasts only for the wait below.
            if (netPrv)locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, networkListener);
            // Blocks the constructor's thread for 100 ms while the providers are registered; an
            // interrupt just ends the wait early and prints the stack trace.
            try { Thread.sleep(100); // Sleep for a tenth of a second
            } catch (InterruptedException ex) {ex.printStackTrace();}
            // Stop listening to location updates because they are no longer needed
            locationManager.removeUpdates(gpsListener);
            // Both listeners are removed whether or not they fired, so no updates continue after
            // the constructor returns.
            locationManager.removeUpdates(networkListener);
            // A disabled provider gives null here without being asked, and an enabled one can
            // still return null when it holds no cached fix.
            final Location  // Get last known location
                gps_location = gps ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null,
                net_location = netPrv? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            if (gps_location != null && net_location != null) {
                // Location.getTime is the fix time in milliseconds since the epoch, so the larger
                // value is newer; for example 5000 against 4000 picks GPS, while equal times fall
                // to the network branch.
                if (gps_location.getTime() > net_location.getTime()) { // GPS fix is newer
                    latitude  = gps_location.getLatitude();
                    longitude = gps_location.getLongitude();
                } else { // Network fix is newer or as old
                    latitude  = net_location.getLatitude();
                    longitude = net_location.getLongitude();
                }
            } else if (gps_location != null) { // GPS exists, but not Network
                latitude  = gps_location.getLatitude();
                longitude = gps_location.getLongitude();
            } else if (net_location != null) { // Network exists, but not GPS
                latitude  = net_location.getLatitude();
                longitude = net_location.getLongitude();
            } else {
                hasLocation = false;
                Dialogs.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.location_not_found), activity.getString(R.string.ok));
            }
        } else {
            hasLocation = false;
            // Reached when permission is granted but both providers are off; the dialog offers to
            // open the system location settings or dismiss.
            Dialogs.showConfirmDialog(activity,
                    activity.getString(R.string.service_request),
                    activity.getString(R.string.service_request_message),
                    activity.getString(R.string.location_service),
                    activity.getString(R.string.not_now),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the location settings screen with request code 0; the result
                            // returns to the activity, and this object does not check the
                            // providers again.
                            activity.startActivityForResult(intent,0);
                    }},
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                }});
    }}
}
