/*
 * Prints each time field the time plug-in offers for the current moment, with the text form and
 * the int form side by side, and also the whole time string. Unity's current activity is set to a
 * plain Robolectric activity before the plug-in is built.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part for TimePlugin: sets the current activity, builds the plug-in, calls its
 * static methods and prints what they return.
 */
@RunWith(RobolectricTestRunner.class)
public class TimePluginExample {

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new TimePlugin();
        TimePlugin.SetDebug(1);
        System.out.println("getTime: " + TimePlugin.getTime());
        System.out.println("getHour: " + TimePlugin.getHour() + " / getIntHour: " + TimePlugin.getIntHour());
        System.out.println("getMinute: " + TimePlugin.getMinute() + " / getIntMinute: " + TimePlugin.getIntMinute());
        System.out.println("getSecond: " + TimePlugin.getSecond() + " / getIntSec: " + TimePlugin.getIntSec());
        System.out.println("getAmOrPm: " + TimePlugin.getAmOrPm() + " / getIntAmOrPm: " + TimePlugin.getIntAmOrPm());
    }
}
