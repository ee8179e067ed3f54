/*
 * Under Robolectric, drives AppIndexingPlugin through init, stop, start and stop, and prints the
 * started app-index actions after init and after the first stop; nothing is asserted.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;

import com.google.android.gms.appindexing.AppIndex;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part for AppIndexingPlugin: sets the current activity, builds the plug-in and
 * calls its static methods; the app-index stand-in prints each start and end.
 */
@RunWith(RobolectricTestRunner.class)
public class AppIndexingPluginExample {

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppIndexingPlugin();
        AppIndexingPlugin.SetDebug(0);
        AppIndexingPlugin.initGoogleIndexing("Hoppy Island",
                "android-app://com.lorvimex.androidplugin/http/www.studio.example/", "http://www.studio.example/");
        // AppIndexingPluginTest shows that init starts one view action, so this prints a one-item
        // list and the print after stop an empty one.
        System.out.println("started: " + AppIndex.getStartedActions());
        AppIndexingPlugin.stopGoogleIndexing();
        System.out.println("started: " + AppIndex.getStartedActions());
        // A restart followed by a stop leaves nothing started.
        AppIndexingPlugin.startGoogleIndexing();
        AppIndexingPlugin.stopGoogleIndexing();
    }
}
