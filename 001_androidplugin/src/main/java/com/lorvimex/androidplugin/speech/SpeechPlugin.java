/*
 * Static entry points for speech recognition from Unity, backed by one shared SpeechController.
 * The constructor stores UnityPlayer's current activity, creates the controller and schedules its
 * init on the UI thread, so it must run before any static call. Each call posts its work through
 * runOnUiThread, so the work runs on the UI thread in posting order. checkSpeechRecognizer also
 * waits for its result.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

////////////////////////////////////////////////
//
// plugin for android speech recognition intent
//
////////////////////////////////////////////////

public class SpeechPlugin 
{
	
	private static Activity activity;
	/**
	 * Starts true, so toasts show until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;
	private static SpeechController speechController;
	
	////////////////////////////////////////////////////////////////////////////////
	// constructors
	////////////////////////////////////////////////////////////////////////////////
	public SpeechPlugin()
	{  
    	activity = UnityPlayer.currentActivity; 
    	speechController = new SpeechController(activity);
    	
    	initSpeechController();
	}
	
	/**
	 * Zero turns debug toasts off; any other value turns them on with a confirming toast.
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
					Toast.makeText(activity, "[SpeechPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}}
		);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// speech recognition
	////////////////////////////////////////////////////////////////////////////////
	public static boolean checkSpeechRecognizer()
	{
		
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] checking SpeechRecognizer...", Toast.LENGTH_SHORT).show();
			}}
		);
		
		// Stays false if the wait is interrupted or checkSupport throws.
		boolean isSupported = false;
		
		// The check runs on the UI thread inside a FutureTask, so this thread can block on get()
		// for the answer. When called from the UI thread, runOnUiThread runs the task at once, so
		// get() returns without waiting.
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() 
        {
       	 public Boolean call() throws Exception 
       	 {	 
       		 return speechController.checkSupport( isDebug );
       	 }
        });
		
		activity.runOnUiThread(futureResult);
		

		try
		{
			//futureResult.get() BLOCKs until the result is available.
			isSupported = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
    	}
		
		return isSupported;
	}
	
	/**
	 * Called by the constructor. Calling it again replaces the recognizer held in the controller's
	 * static field.
	 */
	public static void initSpeechController()
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				speechController.init();
			}}
		);
	}
	
	public static void setSpeechEventListener(final ISpeech ispeech)
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				// Stored on the UI thread after any init posted earlier, and used for every later
				// session.
				speechController.setSpeechEventListener(ispeech);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] setSpeechEventListener", Toast.LENGTH_SHORT).show();
			}}
		);
		
	}
	
	// open up speech recognition to listen to user's voice
	public static void startListening(final int numberOfResults)
	{
		// isDebug is read when the task runs and passed to the controller, which uses it for its
		// event toasts.
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				
				speechController.startListening(numberOfResults, isDebug);
				
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
			}}
		);
	}
	
	public static void removeSpeechRecognizerListener()
	{
		// Ends the current session; the recognizer can listen again without init.
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				
				speechController.removeSpeechRecognizerListener();
				
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] removeListener", Toast.LENGTH_SHORT).show();
			}}
		);
	}
	
	public static void destroySpeechController()
	{
		// After this, initSpeechController must run again before startListening.
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				speechController.destroySpeechController();
				
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] destroySpeechController", Toast.LENGTH_SHORT).show();
			}}
		);
	}
}
