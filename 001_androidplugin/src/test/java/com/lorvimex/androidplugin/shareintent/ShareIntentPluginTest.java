/*
 * Checks, with Robolectric, the intents ShareIntentPlugin starts and the toasts its debug level
 * shows. setUp puts a fresh activity into UnityPlayer.currentActivity before building the plug-in.
 * shared pops the next started intent, checks that it is a chooser with the given title, and
 * returns the ACTION_SEND intent inside it.
 */
package com.lorvimex.androidplugin.shareintent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Built after currentActivity is set, because the later calls start their intents on that
        // activity.
        new ShareIntentPlugin();
    }

    /** The ACTION_SEND intent inside the chooser that the plug-in started. */
    private Intent shared(String title) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareImageAndUrlStartTheChooser() {
        ShareIntentPlugin.shareImage("MyImage", "very smile", "/sdcard/DCIM/test/coin.png");
        Intent image = shared("MyImage");
        assertEquals("image/*", image.getType());
        assertEquals("very smile", image.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/DCIM/test/coin.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareIntentPlugin.shareUrl("Game", "play with me", "https://play.example/game");
        Intent url = shared("Game");
        assertEquals("text/plain", url.getType());
        assertEquals("Game", url.getStringExtra(Intent.EXTRA_SUBJECT));
        // For a URL, the title becomes the subject, and the text is the message, one space, then
        // the URL.
        assertEquals("play with me https://play.example/game", url.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setDebugTurnsTheToastsOffAndOn() {
        ShareIntentPlugin.SetDebug(0);
        ShareIntentPlugin.shareUrl("Game", "play", "https://play.example/game");
        // At level 0, neither SetDebug nor the share shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());

        ShareIntentPlugin.SetDebug(2);
        assertEquals("[ShareIntentPlugin] enable debug 2", ShadowToast.getTextOfLatestToast());
        ShareIntentPlugin.shareUrl("Game", "play", "https://play.example/game");
        // Two toasts: one from SetDebug(2) itself and one from shareUrl.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
