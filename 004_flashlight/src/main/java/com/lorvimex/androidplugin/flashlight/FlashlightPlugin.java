/*
 * Bridges Unity calls to a Flashlight fragment attached to the current activity. The constructor
 * captures that activity and must run before any static method. Init then adds the fragment, and
 * the on, off and release methods forward to it, each posting its work to the UI thread so it
 * takes effect after the call returns.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class FlashlightPlugin 
{
	private static Activity activity;
	/**
	 * Starts true, so every action shows a toast until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;
	private static Flashlight flashlightController;
	
	public FlashlightPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * Zero disables toasts; any other value enables them and shows it, e.g. 3 shows "enable debug
	 * 3".
	 */
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() { public void run(){
			if (val == 0){
				isDebug = false;
			}
			else{
				isDebug = true;
				Toast.makeText(activity, "[FlashlightPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
			}
		}});
	}
	
	public static void init()
	{
		activity.runOnUiThread(new Runnable() { public void run(){
			// Until this runnable runs, flashlightController is null, so the on, off and release
			// methods need init first.
			flashlightController = new Flashlight();
	        FragmentManager fm = activity.getFragmentManager();
			fm.beginTransaction().add(flashlightController,"flashlightController").commit();
			if (isDebug)
				Toast.makeText(activity, "[FlashlightPlugin] Init", Toast.LENGTH_SHORT).show();
		}});
	}

	public static void setFlashlightOn()
	{
		activity.runOnUiThread(new Runnable() { public void run(){
			if (isDebug)
				Toast.makeText(activity, "[FlashlightPlugin] turning flash light on", Toast.LENGTH_SHORT).show();
			flashlightController.setFlashlightOn();
		}});
	}

	public static void setFlashlightOff()
	{
		activity.runOnUiThread(new Runnable() { public void run(){
			if (isDebug)
				Toast.makeText(activity, "[FlashlightPlugin] turning flash light off", Toast.LENGTH_SHORT).show();
			flashlightController.setFlashlightOff();
		}});
	}

	
	public static void releaseFlashlight()
	{
		activity.runOnUiThread(new Runnable() { public void run(){
			if (isDebug)
				Toast.makeText(activity, "[FlashlightPlugin] releasing flash light", Toast.LENGTH_SHORT).show();
			flashlightController.stopCamera();
		}});
	}

	
}
