/*
 * Exercises GPSController against Robolectric's location manager, with both the GPS and network
 * providers enabled and fed simulated fixes from the fix helper. The first test follows the
 * listener events from start, through a location update, to stop. The second checks that start
 * asks for location permission when it is missing, uses fine accuracy with the GPS provider once
 * the permission is granted, and still reports the earlier fix after a restart with no last known
 * location.
 */
package com.lorvimex.androidplugin.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSControllerTest {

    /**
     * Builds a fix for one provider, with the current time as its fix time.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void startGPSReportsTheKnownLocationUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Both providers get the same fix, so whichever one the controller listens to reports 1.5,
        // 2.5.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            locations.simulateLocation(fix(provider, 1.5, 2.5));
        }
        final List<String> events = new ArrayList<>();
        GPSController controller = new GPSController(activity);
        controller.init(false, 0L, 0L);
        controller.setLocationChangeListener(new IGPS() {
            public void LocationChange(double latitude, double longitude) { events.add("LocationChange " + latitude + "," + longitude); }
            public void EnableGPS(String status) { events.add("EnableGPS " + status); }
            public void GetLocationComplete(double latitude, double longitude) { events.add("GetLocationComplete " + latitude + "," + longitude); }
            public void GetLocationFail() { events.add("GetLocationFail"); }
            public void LocationChangeInformation(String status) { }
            public void GetLocationCompleteInformation(String status) { }
            public void NmeaReceived(long timestamp, String nmea) { }
        });

        controller.startGPS();
        // Idling the main looper delivers the known fix, and exactly one LocationChange and no
        // other event is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[LocationChange 1.5,2.5]", events.toString());

        // getLocation(true) returns the current fix and also fires GetLocationComplete with it.
        Location location = controller.getLocation(true);
        assertEquals(1.5, location.getLatitude(), 0.0);
        assertTrue(events.toString(), events.contains("GetLocationComplete 1.5,2.5"));

        // A new fix on both providers reaches the controller after idling, so getLatitude moves to
        // 3.0.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.simulateLocation(fix(provider, 3.0, 4.0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3.0, controller.getLatitude(), 0.0);

        // Cleared so that only events after stopUsingGPS count; the fixes at 5.0, 6.0 must add
        // none.
        events.clear();
        controller.stopUsingGPS();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.simulateLocation(fix(provider, 5.0, 6.0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());
    }

    @Test
    public void startGPSAsksForLocationAndStartsOnceGrantedAlsoWithoutAFix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            locations.simulateLocation(fix(provider, 1.5, 2.5));
        }
        GPSController controller = new GPSController(activity);
        controller.init(false, 0L, 0L);
        controller.setFineLocation();
        // With no location permission held, startGPS requests ACCESS_COARSE_LOCATION first and
        // reads no fix, so the speed stays 0.
        controller.startGPS();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("no fix is read before the grant", 0.0f, controller.getSpeed(), 0.0f);

        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permissions are granted, a second startGPS picks the GPS provider, and the
        // criteria field, read by reflection, shows the fine accuracy set by setFineLocation.
        controller.startGPS();
        assertEquals(LocationManager.GPS_PROVIDER, controller.getProvider());
        assertEquals(Criteria.ACCURACY_FINE, ((Criteria) ReflectionHelpers.getField(controller, "criteria")).getAccuracy());

        controller.stopUsingGPS();
        // Both last known locations are cleared before the restart, so the 1.5 read afterwards can
        // only come from the fix taken before the stop.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setLastKnownLocation(provider, null);
        }
        controller.startGPS();
        assertEquals(1.5, controller.getLatitude(), 0.0);
    }
}
