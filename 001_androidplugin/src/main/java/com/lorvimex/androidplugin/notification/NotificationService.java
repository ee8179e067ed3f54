/*
 * A wakeful intent service that logs each delivered intent, then passes it unchanged to the parent
 * class's onHandleIntent.
 */
package com.lorvimex.androidplugin.notification;

import android.content.Intent;
import android.util.Log;

public class NotificationService extends NotificationWakefulIntentService 
{
	private final String TAG = "NotificationService";

	public NotificationService() 
	{		
		super("TaskButlerService");
	}
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Log.d(TAG, "NotificationService trigger onHandleIntent....");
		super.onHandleIntent(intent);
	}
}
