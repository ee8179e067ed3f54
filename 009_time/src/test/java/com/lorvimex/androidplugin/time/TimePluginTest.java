/*
 * Checks the time plug-in against the system clock, and checks the controller's timestamp
 * formatting and countdown. Clock fields are read between two Calendar snapshots, and each must
 * equal the same field in one of them. That way, a second or minute turning over during the test
 * does not fail the check.
 */
package com.lorvimex.androidplugin.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimePluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new TimePlugin();
    }

    /** Reads one plug-in value between two clock readings; it must match one of them. */
    private static void assertOneOf(int field, Calendar before, Object value, Calendar after, boolean asText) {
        // Text forms are compared with Integer.toString, so unpadded values are expected: minute 5
        // must read "5", not "05". The cast keeps the int boxed, so equals works against the
        // plug-in's boxed int.
        Object expectedBefore = asText ? Integer.toString(before.get(field)) : (Object) before.get(field);
        Object expectedAfter = asText ? Integer.toString(after.get(field)) : (Object) after.get(field);
        assertTrue(value + " read between " + expectedBefore + " and " + expectedAfter,
                value.equals(expectedBefore) || value.equals(expectedAfter));
    }

    @Test
    public void timeFieldsAgreeWithTheClock() {
        Calendar before = Calendar.getInstance();
        String time = TimePlugin.getTime();
        String hour = TimePlugin.getHour();
        int intHour = TimePlugin.getIntHour();
        String minute = TimePlugin.getMinute();
        int intMinute = TimePlugin.getIntMinute();
        String second = TimePlugin.getSecond();
        int intSecond = TimePlugin.getIntSec();
        String amOrPm = TimePlugin.getAmOrPm();
        int intAmOrPm = TimePlugin.getIntAmOrPm();
        Calendar after = Calendar.getInstance();

        // Calendar.HOUR counts from 0 to 11, so at noon the expected hour is "0".
        assertOneOf(Calendar.HOUR, before, hour, after, true);
        assertOneOf(Calendar.HOUR, before, intHour, after, false);
        assertOneOf(Calendar.MINUTE, before, minute, after, true);
        assertOneOf(Calendar.MINUTE, before, intMinute, after, false);
        assertOneOf(Calendar.SECOND, before, second, after, true);
        assertOneOf(Calendar.SECOND, before, intSecond, after, false);
        assertOneOf(Calendar.AM_PM, before, intAmOrPm, after, false);
        // The text AM/PM must agree with the int form, where Calendar.AM is 0.
        assertEquals(intAmOrPm == Calendar.AM ? "AM" : "PM", amOrPm);
        assertTrue(time, time.matches("\\d{1,2}:\\d{1,2}:\\d{1,2} (AM|PM)"));
        assertTrue(time, time.endsWith(" " + amOrPm));
    }

    @Test
    public void controllerFormatsTimestampsAndCountsDown() {
        TimeController controller = new TimeController(activity);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Formatting follows the default time zone, so it is pinned to UTC to give fixed
            // expectations, then restored in finally so later tests are not affected.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("1970-01-01 00:00:00.000", controller.getFormattedDateFromTimestamp(0));
            // 1000000000123 ms after the epoch is 2001-09-09 01:46:40 UTC, with 123 ms left over.
            assertEquals("2001-09-09 01:46:40.123", controller.getFormattedDateFromTimestamp(1000000000123L));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Remaining time is the target minus now. A target 5000 ms ahead gives at most 5000, and
        // above 4000 once elapsed time is allowed for. A past target gives a negative value.
        long remaining = controller.getTimeRemaining(System.currentTimeMillis() + 5000);
        assertTrue(String.valueOf(remaining), remaining > 4000 && remaining <= 5000);
        assertTrue(controller.getTimeRemaining(System.currentTimeMillis() - 1000) < 0);
    }
}
