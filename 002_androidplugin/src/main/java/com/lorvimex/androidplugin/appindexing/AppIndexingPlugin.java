/*
 * Bridges static calls, such as from Unity, to an AppIndexingController created for Unity's
 * current activity. The constructor fills the shared static activity and controller, so one
 * instance must exist before any static method runs. Each static method posts its work to the
 * activity's UI thread, forwards to the controller, then shows a toast when debug is on.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AppIndexingPlugin {

    /**
     * Starts true, so toasts appear until SetDebug(0) runs; it is changed and read only on the UI
     * thread.
     */
    private static boolean isDebug = true;
    private static Activity activity;
    private static AppIndexingController appIndexingController;

    /**
     * Without this, activity is null and every static method throws NullPointerException at
     * runOnUiThread; a second instance replaces both fields.
     */
    public AppIndexingPlugin() {
        activity = UnityPlayer.currentActivity;
        appIndexingController = new AppIndexingController(activity);
    }

    public static void SetDebug(int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 0 disables debug, silently; any other value, e.g. 2, enables it and toasts
                // "enable debug 2".
                if (val == 0)
                    isDebug = false;
                else {
                    isDebug = true;
                    Toast.makeText(activity, "[AppIndexingPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public static void initGoogleIndexing(final String appTitle, final String appUrlLink, final String webUrlLink) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast follows the controller call, so it shows only if init returns without
                // throwing.
                appIndexingController.init(appTitle, appUrlLink, webUrlLink);
                if (isDebug) {
                    Toast.makeText(activity, "[AppIndexingPlugin] init Google Indexing " +
                            "appTitle" + appTitle + " appUrlLink  " + appUrlLink + " webUrlLink " + webUrlLink, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void startGoogleIndexing() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appIndexingController.startIndex();
                if (isDebug) {
                    Toast.makeText(activity, "[AppIndexingPlugin] start Google Indexing ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopGoogleIndexing() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appIndexingController.stopIndex();
                if (isDebug) {
                    Toast.makeText(activity, "[AppIndexingPlugin] stop Google Indexing ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
