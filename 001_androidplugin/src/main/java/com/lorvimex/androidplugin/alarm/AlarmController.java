/*
 * Keeps the activity given at construction and, once init runs, the system alarm service read
 * through it; until init runs, alarmManager is null.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

/**
 * The app's alarm service; init takes the system's AlarmManager.
 */
public class AlarmController
{
	private Activity activity;
	private AlarmManager alarmManager;

	public AlarmController(Activity activity)
	{
		this.activity = activity;
	}

	public void init()
	{
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}
}
