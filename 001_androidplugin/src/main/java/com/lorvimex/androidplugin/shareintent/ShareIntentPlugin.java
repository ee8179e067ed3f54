/*
 * Static entry points for sharing an image or URL from Unity. The constructor must run first: it
 * stores UnityPlayer's current activity and creates the shared ShareIntentController that every
 * static method uses. Each call posts its work to the UI thread and hands the arguments to the
 * controller. While debug is on, it also shows a toast.
 */
package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

////////////////////////////////////////////////
//
// plugin for android sharing content intent
//
////////////////////////////////////////////////

public class ShareIntentPlugin 
{
	private static Activity activity;
	/**
	 * Starts true, so toasts show until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;
	private static ShareIntentController shareIntentController;
	
	/**
	 * Each construction replaces the shared activity and controller for all later static calls.
	 */
	public ShareIntentPlugin()
	{  
    	activity = UnityPlayer.currentActivity; 
    	shareIntentController  = new ShareIntentController(activity);
	}
	
	/**
	 * Zero turns debug toasts off; any other value turns them on and shows a confirming toast.
	 */
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(val == 0)
					isDebug = false;
				else
				{
					isDebug = true;
					Toast.makeText(activity, "[ShareIntentPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}}
		);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// share intent
	////////////////////////////////////////////////////////////////////////////////
	public static void shareImage(final String subject, final String subjectContent, final String path)
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				shareIntentController.shareImage(subject, subjectContent, path);
				
				if(isDebug)
					Toast.makeText(activity, "[ShareIntentPlugin] start sharing image intent" +
							" subject"+subject +
							" subjectContent  " + subjectContent +
							" path "+path, Toast.LENGTH_SHORT).show();
			}}
		);
	}
	
	public static void shareUrl(final String subject, final String subjectContent, final String url)
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				shareIntentController.shareURL(subject, subjectContent, url);
				
				if(isDebug)
					Toast.makeText(activity, "[ShareIntentPlugin] start sharing image intent" +
							" subject"+subject +
							" subjectContent  " + subjectContent +
							" url "+url, Toast.LENGTH_SHORT).show();
			}}
		);
	}
}
