/*
 * Builds local notifications whose tap reopens the current activity, and schedules them.
 * scheduleNotification wraps a built Notification in a broadcast PendingIntent aimed at
 * NotificationPublisher and sets a wake-up alarm for it. One request code keys the content intent,
 * the alarm's broadcast and an entry in a comma-separated list saved through SaveController, so
 * NotificationPublisher can match that entry and drop it when the alarm fires. Callers build with
 * notificationSimple first, then pass the result and the same request code to
 * scheduleNotification.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lorvimex.androidplugin.utils.SaveController;

////////////////////////////////////////////////
//
// Builds notifications and schedules them for NotificationPublisher
//
////////////////////////////////////////////////

public class NotificationController 
{
	public static final String TAG = "NotificationController";
	/**
	 * The int extra, 1, that a notification's content intent puts on the activity it reopens.
	 */
	public static final String NOTIFICATION_EXTRA = "notification-extra";
	/**
	 * On Android 8.0 and later, every notification built here goes to this one channel.
	 */
	private static final String CHANNEL_ID = "androidplugin_notification";
	
	private Activity activity;
	private SaveController saveController;
	
	public NotificationController(Activity activity)
	{
		this.activity = activity;
		// Reads and writes the saved request-code list that scheduleNotification appends to.
		saveController = new SaveController(activity);
	}
	
	/**
	 * Tapping the notification reopens this activity with NOTIFICATION_EXTRA set to 1.
	 */
	public Notification notificationSimple(int requestCode, String title, String message, String ticker, boolean sound, boolean vibrate)
	{
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtra(NOTIFICATION_EXTRA, 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code keeps each notification's content intent apart, and FLAG_UPDATE_CURRENT
		// makes a later call with the same code replace the extras of the earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(activity, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel whose ID already exists does not make a second channel, so
			// calling this for every notification reuses the same one.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(activity, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(activity);
		}
		
		// Example: sound true and vibrate false gives DEFAULT_SOUND alone, while both false leave
		// 0, so no default sound or vibration is added.
		int defaults = 0;
		if (sound)
			defaults |= Notification.DEFAULT_SOUND;
		if (vibrate)
			defaults |= Notification.DEFAULT_VIBRATE;
		
		return builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(ticker)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
	}
	
	/**
	 * NOTIFICATION_EXTRA of the intent that started the activity, or 0 without one.
	 */
	public int GetExtra()
	{
		return activity.getIntent().getIntExtra(NOTIFICATION_EXTRA, 0);
	}
	
	/**
	 * After timeOffset ms the alarm hands the notification to NotificationPublisher. The request
	 * code is added to the saved list that the publisher prunes when it fires.
	 */
	public void scheduleNotification(String reminderId, int requestCode, Notification notification, int timeOffset, int debugMode)
	{
		Intent intent = new Intent(activity, NotificationPublisher.class);
		intent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
		intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		intent.putExtra(NotificationPublisher.IS_DEBUG, debugMode);
		intent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts from wall-clock time and wakes the device; an offset of 5000 fires
		// about five seconds after this call.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeOffset, pendingIntent);
		
		String saveRequestCodes = saveController.loadStringData(NotificationPublisher.NOTIFICAION_SHARE_PREF_NAME, NotificationPublisher.NOTIFICAION_SHARE_PREF_KEY);
		// Example: an empty saved list becomes "1101", and "1101" becomes "1101,1102" when code
		// 1102 is scheduled; a code scheduled twice is appended twice.
		if (!saveRequestCodes.equals(""))
			saveRequestCodes += ",";
		saveController.saveStringData(NotificationPublisher.NOTIFICAION_SHARE_PREF_NAME, NotificationPublisher.NOTIFICAION_SHARE_PREF_KEY, saveRequestCodes + requestCode);
		Log.d(TAG, "scheduled " + reminderId + " request code " + requestCode + " in " + timeOffset + " ms");
	}
}
