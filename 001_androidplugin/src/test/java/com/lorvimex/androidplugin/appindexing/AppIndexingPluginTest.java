/*
 * Checks AppIndexingPlugin against the list of started app-index actions: nothing starts before
 * init, init starts a view action carrying the title, web URL and app URI, starting again adds no
 * duplicate, and stopping twice simply leaves the list empty.
 */
package com.lorvimex.androidplugin.appindexing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIndexingPluginTest {

    @Before
    public void setUp() {
        // The stand-in's list outlives the activities of other tests.
        for (Action started : AppIndex.getStartedActions()) {
            AppIndex.end(null, started);
        }
        // The same order as in AppIndexingPluginExample: the current activity is set before the
        // plug-in is built, and debug mode is set after that.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppIndexingPlugin();
        AppIndexingPlugin.SetDebug(0);
    }

    @Test
    public void indexingStartsAndEndsTheViewAction() {
        AppIndexingPlugin.startGoogleIndexing();
        assertEquals("nothing to start before init", 0, AppIndex.getStartedActions().size());

        AppIndexingPlugin.initGoogleIndexing("Hoppy Island", "android-app://com.example.game/http/game.example/", "http://game.example/");
        Action action = AppIndex.getStartedActions().get(0);
        assertEquals(Action.TYPE_VIEW, action.type);
        assertEquals("Hoppy Island", action.title);
        assertEquals(Uri.parse("http://game.example/"), action.webUrl);
        assertEquals(Uri.parse("android-app://com.example.game/http/game.example/"), action.appUri);

        // A second start while one action is live keeps the count at 1.
        AppIndexingPlugin.startGoogleIndexing();
        assertEquals(1, AppIndex.getStartedActions().size());
        AppIndexingPlugin.stopGoogleIndexing();
        AppIndexingPlugin.stopGoogleIndexing();
        assertEquals(0, AppIndex.getStartedActions().size());
        // Start after stop begins the action from init again without another init call.
        AppIndexingPlugin.startGoogleIndexing();
        assertEquals(1, AppIndex.getStartedActions().size());
        AppIndexingPlugin.stopGoogleIndexing();
    }
}
