/*
 * Tests the GPS plug-in's static calls and GPSController against Robolectric's shadowed
 * LocationManager. Recorder turns every IGPS callback into one string, so each test checks events
 * by exact text, including the comma-separated information strings. startWithKnownLocation is the
 * common start: permissions, both providers on, a last fix of 1.5,2.5, then init, listener and
 * start in that order. The other tests vary one part: providers off, no permission, the controller
 * used alone, or the settings dialog.
 */
package com.lorvimex.androidplugin.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSPluginTest {

    /** Records each IGPS callback as one line. */
    static class Recorder implements IGPS {
        /**
         * Filled in call order; tests clear it between phases so they check only the newest
         * events.
         */
        final List<String> events = new ArrayList<>();
        public void LocationChange(double latitude, double longitude) { events.add("LocationChange " + latitude + "," + longitude); }
        public void EnableGPS(String status) { events.add("EnableGPS " + status); }
        public void GetLocationComplete(double latitude, double longitude) { events.add("GetLocationComplete " + latitude + "," + longitude); }
        public void GetLocationFail() { events.add("GetLocationFail"); }
        public void LocationChangeInformation(String status) { events.add("LocationChangeInformation " + status); }
        public void GetLocationCompleteInformation(String status) { events.add("GetLocationCompleteInformation " + status); }
        public void NmeaReceived(long timestamp, String nmea) { events.add("NmeaReceived " + nmea); }
    }

    private Activity activity;
    private ShadowLocationManager locations;
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the plug-in is built, since the plug-in is expected to work on this activity.
        UnityPlayer.currentActivity = activity;
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        new GPSPlugin();
        GPSPlugin.SetDebug(0);
    }

    /**
     * Every fix shares speed 2.0, altitude 12.5, bearing 90.0 and accuracy 5.0, so only latitude
     * and longitude change between expected strings.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(12.5);
        location.setSpeed(2.0f);
        location.setBearing(90.0f);
        location.setAccuracy(5.0f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Runs pending main-looper work; events are checked only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void startWithKnownLocation() {
        grantLocation();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network fix goes first and the GPS fix second, both at 1.5,2.5, so whichever
        // provider the plug-in reads yields the same point.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1.5, 2.5));
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1.5, 2.5));
        GPSPlugin.initGPS(0L, 0L);
        GPSPlugin.setLocationChangeListener(recorder);
        GPSPlugin.startGPS();
        idle();
    }

    @Test
    public void startGPSDeliversTheKnownLocationAndLaterFixes() {
        startWithKnownLocation();

        assertTrue(recorder.events.toString(), recorder.events.contains("LocationChange 1.5,2.5"));
        // The information fields are latitude, longitude, speed, altitude, bearing, accuracy and
        // then distance moved, which is 0.0 for the first fix.
        assertTrue(recorder.events.toString(),
                recorder.events.contains("LocationChangeInformation 1.5,2.5,2.0,12.5,90.0,5.0,0.0"));

        recorder.events.clear();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The new fix goes to both providers so the check holds whichever provider the plug-in
            // listens to.
            locations.simulateLocation(fix(p, 3.0, 4.0));
        }
        idle();
        assertTrue(recorder.events.toString(), recorder.events.contains("LocationChange 3.0,4.0"));
        // The last field is the distance between the previous fix at 1.5,2.5 and the new one at
        // 3.0,4.0, computed here with Location.distanceTo so the float text matches exactly.
        float moved = fix(LocationManager.GPS_PROVIDER, 3.0, 4.0).distanceTo(fix(LocationManager.GPS_PROVIDER, 1.5, 2.5));
        assertTrue(recorder.events.toString(),
                recorder.events.contains("LocationChangeInformation 3.0,4.0,2.0,12.5,90.0,5.0," + moved));
        assertEquals(3.0, GPSPlugin.getLatitude(), 0.0);
        assertEquals(4.0, GPSPlugin.getLongitude(), 0.0);

        recorder.events.clear();
        GPSPlugin.stopGPS();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Fixes sent after stopGPS must produce no event at all.
            locations.simulateLocation(fix(p, 5.0, 6.0));
        }
        idle();
        assertEquals("[]", recorder.events.toString());
    }

    @Test
    public void checkGetLocationAndGettersReadTheFix() {
        startWithKnownLocation();
        recorder.events.clear();

        assertTrue(GPSPlugin.checkGPS());
        // getLocation answers five fields: latitude, longitude, speed, altitude and bearing, with
        // no accuracy or distance.
        assertEquals("1.5,2.5,2.0,12.5,90.0", GPSPlugin.getLocation());
        assertTrue(recorder.events.toString(), recorder.events.contains("GetLocationComplete 1.5,2.5"));
        assertTrue(recorder.events.toString(),
                recorder.events.contains("GetLocationCompleteInformation 1.5,2.5,2.0,12.5,90.0,5.0,0.0"));
        assertEquals(1.5, GPSPlugin.getLatitude(), 0.0);
        assertEquals(2.5, GPSPlugin.getLongitude(), 0.0);
        assertEquals(2.0f, GPSPlugin.getSpeed(), 0.0f);
        assertEquals(12.5, GPSPlugin.getAltitude(), 0.0);
        assertEquals(90.0f, GPSPlugin.getBearing(), 0.0f);

        // Turning both providers off and idling is expected to report Disable, and turning them
        // back on to report Enable.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle();
        assertTrue(recorder.events.toString(), recorder.events.contains("EnableGPS Disable"));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertTrue(recorder.events.toString(), recorder.events.contains("EnableGPS Enable"));
    }

    @Test
    public void checkGPSIsFalseWithBothProvidersOff() {
        startWithKnownLocation();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // No idle is needed before this check after the providers are switched off.
        assertFalse(GPSPlugin.checkGPS());
    }

    @Test
    public void theControllerAnswersBeforeAStartKeepsFineAccuracyAndStartsAgainAfterLosingItsFix() {
        grantLocation();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.setProviderEnabled(p, true);
            locations.simulateLocation(fix(p, 1.5, 2.5));
        }
        // Built directly on the activity, with no plug-in and no listener.
        GPSController controller = new GPSController(activity);
        controller.setFineLocation();
        // Speed is expected before startGPS, taken from the last known fix.
        assertEquals(2.0f, controller.getSpeed(), 0.0f);
        controller.startGPS();
        // Reads the private criteria field; setFineLocation called before startGPS must leave it
        // at fine accuracy.
        assertEquals(Criteria.ACCURACY_FINE, ((Criteria) ReflectionHelpers.getField(controller, "criteria")).getAccuracy());

        controller.stopUsingGPS();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Clearing both last known locations leaves getLocation(false) with nothing, so it
            // answers null.
            locations.setLastKnownLocation(p, null);
        }
        assertEquals(null, controller.getLocation(false));
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 3.0, 4.0));
        // Restarting after the loss picks up the new GPS fix at 3.0,4.0.
        controller.startGPS();
        assertEquals(3.0, controller.getLatitude(), 0.0);
    }

    @Test
    public void withoutLocationPermissionNothingStarts() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1.5, 2.5));
        GPSPlugin.initGPS(0L, 0L);
        GPSPlugin.setLocationChangeListener(recorder);
        GPSPlugin.startGPS();
        idle();

        // No event, a latitude of 0.0 and a request for both location permissions are expected.
        assertEquals("[]", recorder.events.toString());
        assertEquals(0.0, GPSPlugin.getLatitude(), 0.0);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void showGPSAlertOpensTheLocationSettings() {
        grantLocation();
        GPSPlugin.initGPS(0L, 0L);
        // The second argument is shown as the dialog's message.
        GPSPlugin.showGPSAlert("GPS", "Turn it on?", "Yes", "No");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Turn it on?", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button must start the system location settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
