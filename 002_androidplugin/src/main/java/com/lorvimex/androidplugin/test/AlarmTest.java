/*
 * Schedules, stops and cancels one alarm through an AlarmController fragment: the constructor
 * attaches a new controller to the activity under a tag, and each method forwards one call to it.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.alarm.AlarmController;

public class AlarmTest
{
    private Activity activity;
    private AlarmController alarmController;

    public AlarmTest(Activity activity)
    {
        this.activity = activity;

        alarmController = new AlarmController();

        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(alarmController, "notificationController").commit();
    }

    public void setAlarm()
    {
        // 1000 * 60 * 2 evaluates in int to 120000 ms before widening to long.
        long TwoMinutes = 1000 * 60 * 2;
        long fifteenMinutes = 1000 * 60 * 15;

        alarmController.setInExactRepeatingAlarm(117, 3, 15, 0, 1, TwoMinutes,
                "AUP Alarm Clock", "Wake up",
                "Please work work work", true, false, "alarmid", "alarmchannel");
    }

    public void stopAlarm()
    {
        alarmController.stopAlarm();
    }

    public void cancelAlarm()
    {
        // 117 is the same first argument that setAlarm passes.
        alarmController.cancelAlarm(117);
    }

}
