/*
 * Handles a scheduled-notification broadcast. It removes the broadcast's request code from the
 * comma-separated list kept through SaveController, then decides whether to post the Notification
 * carried in the intent. The saved codes are loaded into requestCodeCollection, the fired code is
 * removed, and the rest are written back. Outside debug mode the notification is posted only if
 * the most recent task's top activity is none of the three listed classes. Debug mode always posts
 * it.
 */
package com.lorvimex.androidplugin.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////
//
// The scheduling notification
//
////////////////////////////////////////////////

public class NotificationPublisher extends BroadcastReceiver {
	/**
	 * These are intent extra keys, so the scheduling side must use the same strings.
	 */
	public static String NOTIFICATION_ID		= "notification-id";
	public static String NOTIFICATION			= "notification";
	public static String IS_DEBUG				= "notification-debug";
	public static String NOTIFICATION_REQUEST_CODE = "aup_request_code";
	public static String NOTIFICAION_SHARE_PREF_NAME = "notif_AUP";
	public static String NOTIFICAION_SHARE_PREF_KEY = "notif_key_AUP";
	private final String tag                	= "NotificationPublisher";
	public final String TAG = "CRAR";
	
	private SaveController saveController;
	private ArrayList<Integer> requestCodeCollection = new ArrayList<Integer>();
	
    public void onReceive(Context context, Intent intent) 
    {
    	// Created lazily because a receiver only gets its Context through onReceive.
    	if(saveController == null)
    		saveController = new SaveController(context);	
    	
    	// Must run before removeRequestCode, which saves the whole list; without loading first, it
    	// would overwrite the stored codes with an empty string.
    	loadPendingIntentRequestCodes();
    	
    	boolean found = false;
    	System.out.println("[NotificationPublisher] onReceive");
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification				= intent.getParcelableExtra(NOTIFICATION);
		// Missing debug or id extras default to 0, and a 0 debug flag selects the foreground check
		// below.
		int isDebug								= intent.getIntExtra(IS_DEBUG, 0);
		int id									= intent.getIntExtra(NOTIFICATION_ID, 0);		
		int requestCode							= intent.getExtras().getInt(NOTIFICATION_REQUEST_CODE);
		
		removeRequestCode(requestCode);
		System.out.println("[NotificationPublisher] onReceive request code: "+requestCode);
		
		if(isDebug == 0)
		{
			System.out.println("[NotificationPublisher] not debug mode...");
			try
			{
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
				for (ActivityManager.RunningTaskInfo aTask : alltasks) 
				{
					System.out.println("[NotificationPublisher] top activity "+aTask.topActivity.getClassName());
					if(aTask.topActivity.getClassName().equals("com.lorvimex.androidplugin.main.MainActivity")
							|| aTask.topActivity.getClassName().equals("com.unity3d.player.UnityPlayer.currentActivity")
							|| aTask.topActivity.getClassName().equals("com.unity3d.player.UnityPlayerNativeActivity")
							)
					{
						System.out.println("[NotificationPublisher] get "+aTask.topActivity.getClassName());
						found = true;
					}
				}
			} 
			catch (Throwable t) 
			{
				// Any failure here leaves found false, so the notification is still posted below.
				Log.i(TAG, "Throwable caught: " + t.getMessage(), t);
			}
			
			if(!found)
			{
				System.out.println("[NotificationPublisher] task not found...");
				if (notificationManager != null && notification != null) 
			    {
			    	// Posting with the same id as an earlier notification replaces it rather than
			    	// adding a second one.
			    	notificationManager.notify(id, notification);
			    }
			}
			else
			{
				System.out.println("[NotificationPublisher] task found...");
			}
		}
		else
		{
			System.out.println("[NotificationPublisher] debug mode...");
			
			if (notificationManager != null && notification != null) 
		    {
		    	notificationManager.notify(id, notification);
		    }
		}
		
    }
    
    /**
     * Splits the saved string on commas and appends each non-empty token as an int: "3,,9" adds 3
     * and 9 and logs one empty token. A non-numeric token makes Integer.parseInt throw, and that
     * is not caught here.
     */
    private void loadPendingIntentRequestCodes()
	{

		String saveRequestCodes = saveController.loadStringData(NOTIFICAION_SHARE_PREF_NAME, NOTIFICAION_SHARE_PREF_KEY);
		
		String [] saveRequestCodeCollection = saveRequestCodes.split(",");
		int saveRequestCodeCollectionLen = saveRequestCodeCollection.length;
		Log.d(tag, " saveRequestCodeCollectionLen "+saveRequestCodeCollectionLen);
		int tempRequestCode = -1;
		for(int index = 0; index < saveRequestCodeCollectionLen; ++ index)
		{
			String toParse = saveRequestCodeCollection[index];
			Log.d(tag, " toParse "+toParse);
			if(!toParse.equals(""))
			{
				tempRequestCode = Integer.parseInt(toParse);
				requestCodeCollection.add(tempRequestCode);
				Log.d(tag, " loading pending intent req code: "+tempRequestCode);
			}
			else
			{
				Log.d(tag, " loadPendingIntentRequestCodes failed, got empty request code!");
			}
		}
		
	}
    
    /**
     * Drops only the first entry equal to requestCode, by position through List.remove(int), then
     * saves. For example, stored "3,7,9" with code 7 leaves [3, 9]. An unmatched code saves the
     * list unchanged, and an emptied list is saved as an empty string.
     */
    private void removeRequestCode(int requestCode)
	{
		int requestCodeCollectionLen = requestCodeCollection.size();
		int tempRequestCode = -1;
		
		for(int index = 0; index < requestCodeCollectionLen; ++ index)
		{
			tempRequestCode = requestCodeCollection.get( index );
			if(tempRequestCode == requestCode)
			{
				requestCodeCollection.remove(index);
				Log.d(tag, " removing notification request code: "+requestCode);
				break;
			}
		}
		
		requestCodeCollectionLen = requestCodeCollection.size();
		
		if(requestCodeCollectionLen > 0)
		{
			saveController.saveStringData(NOTIFICAION_SHARE_PREF_NAME, NOTIFICAION_SHARE_PREF_KEY, saveController.convertIntArrayListToString(requestCodeCollection, ","));
		}
		else
		{
			saveController.saveStringData(NOTIFICAION_SHARE_PREF_NAME, NOTIFICAION_SHARE_PREF_KEY, "");
		}
	}
}
