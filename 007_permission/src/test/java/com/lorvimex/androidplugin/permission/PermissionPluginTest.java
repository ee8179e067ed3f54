/*
 * Checks that checkPermission is true only when every listed permission is granted in the
 * application shadow. Also checks that askPermission reports one combined status taken from the
 * system's answer. Each ask test sets a recording listener, asks for ASKED, then takes the started
 * request and answers it with one result per permission.
 */
package com.lorvimex.androidplugin.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {

    /**
     * Two permissions, so the tests can tell "all granted" apart from "partly granted".
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new PermissionPlugin();
        PermissionPlugin.init();
        // Runs what init queued on the main looper before any test step runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkPermissionIsTrueOnlyWhenAllAreGranted() {
        assertFalse(PermissionPlugin.checkPermission(ASKED));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA alone is not enough while RECORD_AUDIO is still missing.
        assertFalse(PermissionPlugin.checkPermission(ASKED));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionPlugin.checkPermission(ASKED));
    }

    /** Asks for ASKED and answers the system's request with the given results. */
    private List<Boolean> askAndAnswer(int... results) {
        final List<Boolean> answers = new ArrayList<>();
        PermissionPlugin.setEventListener(new IPermission() {
            public void HandlePermission(boolean status) {
                answers.add(status);
            }
        });
        PermissionPlugin.askPermission(ASKED);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request must name exactly ASKED, in the same order.
        assertEquals(Arrays.asList(ASKED), Arrays.asList(request.intent.getStringArrayExtra(
                PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // results[i] is the answer for ASKED[i]. Nothing is granted in the shadow here, so the
        // status the tests expect comes only from this intent.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ASKED)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Holds one entry per HandlePermission call; the tests expect exactly one entry per ask.
        return answers;
    }

    @Test
    public void askPermissionReportsTrueWhenEveryAskedOneIsGranted() {
        int granted = PackageManager.PERMISSION_GRANTED;
        assertEquals(Arrays.asList(true), askAndAnswer(granted, granted));
    }

    @Test
    public void askPermissionReportsFalseWhenOneIsDenied() {
        // One denial among the two answers gives false, even though the other permission is
        // granted.
        assertEquals(Arrays.asList(false),
                askAndAnswer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED));
    }
}
