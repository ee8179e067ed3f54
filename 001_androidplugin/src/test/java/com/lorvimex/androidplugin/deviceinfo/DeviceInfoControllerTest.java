/*
 * Drives DeviceInfoController as a fragment of a Robolectric activity whose Android ID, device ID,
 * SIM serial and line number are preset. The tests check each getter's output, how the unique ID
 * follows the device ID, SIM state detection, the asynchronous advertising-ID callback, and the
 * getters' fallback when the phone-state permission is missing.
 */
package com.lorvimex.androidplugin.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoControllerTest {

    private Activity activity;
    private DeviceInfoController controller;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted so that the telephony getters return the preset values; the last test revokes
        // it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        telephony = shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        telephony.setSimSerialNumber("8991101200003204510");
        telephony.setLine1Number("+15555550100");
        controller = new DeviceInfoController();
        // commitNow attaches the fragment at once, so init runs on a fragment already added to the
        // activity.
        activity.getFragmentManager().beginTransaction().add(controller, "deviceInfoController").commitNow();
        controller.init();
    }

    @Test
    public void androidIdsAndTelephonyValues() {
        assertEquals("9774d56d682e549c", controller.getAndroidId(0));
        assertEquals("9774d56d682e549c", controller.getSecureAndroidId());
        // Mode 1 gives 32 uppercase hex digits, mode 2 the same string, and mode 3 an empty
        // string.
        String md5 = controller.getAndroidId(1);
        assertTrue(md5, md5.matches("[0-9A-F]{32}"));
        assertEquals(md5, controller.getAndroidId(2));
        assertEquals("", controller.getAndroidId(3));

        assertEquals("356938035643809", controller.getTelephonyDeviceId());
        assertEquals("8991101200003204510", controller.getTelephonySimSerialNumber());
        assertEquals("+15555550100", controller.getPhoneNumber());
        String uniqueId = controller.generateUniqueId();
        // The unique ID stays the same across calls but changes once the device ID changes.
        assertEquals(uniqueId, controller.generateUniqueId());
        telephony.setDeviceId("356938035643810");
        assertNotEquals(uniqueId, controller.generateUniqueId());

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(controller.checkSim());
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(controller.checkSim());
    }

    @Test
    public void advertisingIdReportsWhatPlayServicesSays() throws InterruptedException {
        // Synchronized because the callback can arrive on a thread other than the test's.
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        controller.setDeviceInfoCallbackListener(new IDeviceInfoCallback() {
            public void GetAdvertisingIdComplete(String advertisingId) { answers.add("complete " + advertisingId); }
            public void GetAdvertisingIdFail(String error) { answers.add("fail " + error); }
        });
        controller.getAdvertisingId();
        // Polls up to 100 times at 50 ms, about 5 s, for a first answer, then waits 200 ms more so
        // that a late second answer would also be caught.
        for (int waited = 0; answers.isEmpty() && waited < 100; waited++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        // Exactly one answer is expected: a failure naming
        // GooglePlayServicesNotAvailableException, with no success.
        assertEquals("[fail GooglePlayServicesNotAvailableException]", answers.toString());
    }

    @Test
    public void withoutPhoneStateTheTelephonyGettersAskForItInstead() {
        // Revoked after setUp's init, so only the getter call itself meets the missing permission.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        assertEquals("", controller.getTelephonyDeviceId());
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
