/*
 * Runs the GPS plug-in once on a simulated device. It grants location permission, feeds one GPS
 * fix, starts the plug-in with a printing listener, reads the fix back through the getters and
 * then stops.
 */
package com.lorvimex.androidplugin.gps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part for GPSPlugin: sets the current activity, builds the plug-in, calls its
 * static methods and prints what comes back. The device has location permission and a GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSPluginExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without these two permissions the tests show that startGPS delivers nothing and asks for
        // them instead.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        fix.setTime(System.currentTimeMillis());
        // The fix at -6.2, 106.8 is the value the getters below should print.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        UnityPlayer.currentActivity = activity;
        new GPSPlugin();
        GPSPlugin.initGPS(0L, 0L);
        // Every IGPS callback just prints its arguments, so the output shows which events fired
        // and in which order.
        GPSPlugin.setLocationChangeListener(new IGPS() {
            public void LocationChange(double latitude, double longitude) { System.out.println("LocationChange " + latitude + "," + longitude); }
            public void EnableGPS(String status) { System.out.println("EnableGPS " + status); }
            public void GetLocationComplete(double latitude, double longitude) { System.out.println("GetLocationComplete " + latitude + "," + longitude); }
            public void GetLocationFail() { System.out.println("GetLocationFail"); }
            public void LocationChangeInformation(String status) { System.out.println("LocationChangeInformation " + status); }
            public void GetLocationCompleteInformation(String status) { System.out.println("GetLocationCompleteInformation " + status); }
            public void NmeaReceived(long timestamp, String nmea) { System.out.println("NmeaReceived " + nmea); }
        });
        GPSPlugin.startGPS();
        // Runs pending main-looper work from startGPS so the listener's output comes before the
        // getter lines.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("checkGPS: " + GPSPlugin.checkGPS());
        System.out.println("getLocation: " + GPSPlugin.getLocation());
        System.out.println("getLatitude: " + GPSPlugin.getLatitude() + " getLongitude: " + GPSPlugin.getLongitude());
        // After this, as the tests show, further fixes reach no listener.
        GPSPlugin.stopGPS();
    }
}
