/*
 * Runs the plug-in once end to end under Robolectric with no network, printing each result instead
 * of asserting it. The activity and its permissions must be in place, and
 * UnityPlayer.currentActivity must be set, before the plug-in is built and initialised. The main
 * looper is drained after init and after immersiveOn, so posted UI work has run before results are
 * read.
 */
package com.lorvimex.androidplugin.utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part for UtilsPlugin: sets the current activity, builds the plug-in, calls its
 * static methods and prints what comes back. The device is offline, so the internet check reaches
 * nothing outside this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsPluginExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A null active network is what makes the device offline for hasActiveInternetConnection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UnityPlayer.currentActivity = activity;
        new UtilsPlugin();
        UtilsPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("getPackageId: " + UtilsPlugin.getPackageId());
        System.out.println("getAndroidVersion: " + UtilsPlugin.getAndroidVersion());
        System.out.println("hasActiveInternetConnection (offline): " + UtilsPlugin.hasActiveInternetConnection());
        // Mode 0 puts the folder directly under external storage. The returned path is reused for
        // the file written next.
        String folder = UtilsPlugin.createFolder("unitygame", 0);
        System.out.println("createFolder: " + folder);
        String file = UtilsPlugin.saveFileByte("hello".getBytes(), folder + "/hello.txt");
        System.out.println("saveFileByte: " + file);
        System.out.println("getFileBase64String: " + UtilsPlugin.getFileBase64String(file));
        System.out.println("getFileNames: " + String.join(",", UtilsPlugin.getFileNames(folder)));
        System.out.println("deleteFile: " + UtilsPlugin.deleteFile(file));
        UtilsPlugin.increaseMusicVolumeByValue(3);
        // A zero delay still posts the hide rather than running it, so the looper is idled before
        // the flags are printed.
        UtilsPlugin.immersiveOn(0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("system UI after immersiveOn: " + activity.getWindow().getDecorView().getSystemUiVisibility());
        UtilsPlugin.immersiveOff();
        System.out.println("isAppInstalled(com.example.absent): " + UtilsPlugin.isAppInstalled("com.example.absent"));
    }
}
