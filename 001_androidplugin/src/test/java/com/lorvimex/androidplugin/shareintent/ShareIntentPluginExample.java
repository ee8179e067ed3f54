/*
 * Drives ShareIntentPlugin under Robolectric and prints what it starts. The activity goes into
 * UnityPlayer.currentActivity before the plug-in is built. Each static share call then starts a
 * chooser on that activity, which the shadow records in order, and print unwraps the ACTION_SEND
 * intent inside it.
 */
package com.lorvimex.androidplugin.shareintent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part for ShareIntentPlugin: sets the current activity, builds the plug-in, calls
 * its static methods and prints the share intents they start.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentPluginExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new ShareIntentPlugin();
        ShareIntentPlugin.SetDebug(1);
        ShareIntentPlugin.shareImage("MyImage", "very smile", "/sdcard/DCIM/test/coin.png");
        // getNextStartedActivity takes the oldest recorded intent off the queue, so reading right
        // after each call pairs each printed line with its share.
        print(shadowOf(activity).getNextStartedActivity());
        ShareIntentPlugin.shareUrl("Hoppy Island", "play with me", "https://play.example/hoppy");
        print(shadowOf(activity).getNextStartedActivity());
    }

    private static void print(Intent chooser) {
        // print expects the chooser to carry an inner intent under EXTRA_INTENT, since send is
        // used without a check.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(chooser.getAction() + " \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": " + send.getType()
                + " subject=" + send.getStringExtra(Intent.EXTRA_SUBJECT) + " text=" + send.getStringExtra(Intent.EXTRA_TEXT)
                + " stream=" + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
