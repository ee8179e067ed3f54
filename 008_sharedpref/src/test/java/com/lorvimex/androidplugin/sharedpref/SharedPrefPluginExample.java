/*
 * Saves a string, an int and a string list under the file name "game" through the
 * shared-preferences plug-in. It then prints them as read back, along with a key that was never
 * saved. Storage is granted in the application shadow before init, and the main looper is idled so
 * that init's queued work has run before the first save.
 */
package com.lorvimex.androidplugin.sharedpref;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays Unity's part for SharedPrefPlugin: sets the current activity, builds the plug-in, calls
 * its static methods and prints what comes back. The device has granted storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefPluginExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayer.currentActivity = activity;
        new SharedPrefPlugin();
        SharedPrefPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPrefPlugin.saveString("game", "player", "lorvi");
        SharedPrefPlugin.saveInt("game", "score", 1200);
        SharedPrefPlugin.saveArrayString("game", "items", new ArrayList<>(Arrays.asList("sword", "shield")));
        System.out.println("loadString player: " + SharedPrefPlugin.loadString("game", "player"));
        System.out.println("loadInt score: " + SharedPrefPlugin.loadInt("game", "score"));
        System.out.println("loadArrayString items: " + SharedPrefPlugin.loadArrayString("game", "items"));
        // The value is quoted so that the empty string returned for an absent key shows up in the
        // output.
        System.out.println("loadString absent: \"" + SharedPrefPlugin.loadString("game", "absent") + "\"");
    }
}
