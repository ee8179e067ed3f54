/*
 * Walks the permission plug-in through one check, one request and a second check under
 * Robolectric. The request the plug-in starts is taken from the activity's shadow, and the camera
 * is granted in the application shadow. A result intent shaped like the system's permission answer
 * is then fed back, after which the listener prints the status.
 */
package com.lorvimex.androidplugin.permission;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Unity's part for PermissionPlugin: sets the current activity, builds the plug-in, calls
 * its static methods and prints what comes back. The device's user grants the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionPluginExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new PermissionPlugin();
        PermissionPlugin.setDebug(1);
        PermissionPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        String[] camera = {Manifest.permission.CAMERA};
        // Prints false here, since the application shadow grants nothing until it is told to.
        System.out.println("checkPermission(CAMERA): " + PermissionPlugin.checkPermission(camera));

        PermissionPlugin.setEventListener(new IPermission() {
            public void HandlePermission(boolean status) {
                System.out.println("HandlePermission: " + status);
            }
        });
        PermissionPlugin.askPermission(camera);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is granted before the result is delivered, so the second check sees the grant
        // as well.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Names and results line up by index: CAMERA goes with PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
        System.out.println("checkPermission(CAMERA): " + PermissionPlugin.checkPermission(camera));
    }
}
