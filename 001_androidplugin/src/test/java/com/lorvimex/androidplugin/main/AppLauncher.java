/*
 * Reads the requested permissions from the app's own PackageInfo and grants them all, then maps
 * each button name to a view through its resource ID and clicks it, with ShadowAlarmManager
 * supplying the scheduled alarms to fire.
 */
package com.lorvimex.androidplugin.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, which plays Android: the user grants what the manifest asks
 * for, MainActivity is launched, and the buttons named in -Dbuttons (id names, comma-separated)
 * are pressed in order. After each press, two seconds pass and the alarms then due go off. The
 * app's System.out and android.util.Log output show on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws PackageManager.NameNotFoundException {
        // ShadowLog writes every log call to this stream.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.requestedPermissions);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Example: -Dbuttons=notificationButton,vibratorButton presses those two in order; with no
        // property, the default "" splits into one empty name, which is skipped, and spaces around
        // names are trimmed.
        for (String name : System.getProperty("buttons", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            // An unknown name resolves to ID 0, which finds no view, so the name is reported and
            // skipped.
            View button = activity.findViewById(activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName()));
            if (button == null) {
                System.out.println("[AppLauncher] no button " + name);
                continue;
            }
            System.out.println("[AppLauncher] press " + name);
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            // Fires alarms in trigger order for as long as the earliest is due; after a press, an
            // alarm set 1500 ms ahead fires, while one set 5000 ms ahead stays queued for a later
            // press. Idling after each alarm lets the broadcast it sends run.
            while (alarms.peekNextScheduledAlarm() != null
                    && alarms.peekNextScheduledAlarm().triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
