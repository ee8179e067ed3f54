/*
 * Wraps one Android SpeechRecognizer and relays its events to an optional ISpeech listener. init
 * creates the recognizer and registers this object as its listener. It must run before
 * startListening, removeSpeechRecognizerListener or destroySpeechController. Event callbacks post
 * to the UI thread and call the matching ISpeech method with a fixed event name. When the debug
 * flag given to startListening is set, they also show a toast, and results arrive joined by
 * commas.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////
//
// The speech recognition controller
//
////////////////////////////////////////////////

public class SpeechController implements RecognitionListener
{
	private Activity activity;
	
	/**
	 * Static, so it is shared across instances; a later init on any instance replaces it.
	 */
	private static SpeechRecognizer speechRecognizer;
	private boolean isDebug = false;
	private ISpeech ispeech = null;

	public SpeechController(Activity activity)
	{
		this.activity = activity;
	}
	
	public void init()
	{
		
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity.getApplicationContext());
		
		if (speechRecognizer != null)
		{
			
			speechRecognizer.setRecognitionListener(this);
			
		}
		
	}
	
	// Listener
	public void setSpeechEventListener(ISpeech ispeech)
	{
		this.ispeech = ispeech;
	}
	
	// check if this device supports speech recognition
	public boolean checkSupport(boolean isDebug)
	{
		
		PackageManager pm = activity.getPackageManager();
		
		List<ResolveInfo> activities;
		activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),0);
		
		if (activities.size() == 0)
		{
			
			if( isDebug )
			{
				showToastMessage("[speech recognition]: not supported "); 
			}
			
			return false;
		}
		else
		{
			
			if( isDebug )
			{
				showToastMessage("[speech recognition]: supported "); 
			}
			
			return true;
		}
		
	}
	
	public void startListening(int numberOfResults, boolean isDebug)
	{
	
		// Stored so the later event callbacks know whether to toast.
		this.isDebug = isDebug;
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.activity.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Caps how many alternative transcriptions onResults may receive.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
		
		speechRecognizer.startListening(intent);
				
		if( isDebug )
		{
			Toast.makeText(this.activity, "startListening", Toast.LENGTH_SHORT).show();
			Log.d("[speech recognition]", "startListening");
		}
		
	}
	
	/**
	 * Stops the current session only. The listener stays registered and the recognizer stays
	 * alive, so startListening can be called again.
	 */
	public void removeSpeechRecognizerListener()
	{
		speechRecognizer.stopListening();
	}
	
	/**
	 * Stops, then releases the recognizer; init must run again before it can listen.
	 */
	public void destroySpeechController()
	{
		
		speechRecognizer.stopListening();
		speechRecognizer.destroy();
		
	}
	
	// speech service is ready for listening
	@Override
	public void onReadyForSpeech(Bundle params)
	{
		// Recognizer callbacks are relayed through runOnUiThread, so ISpeech methods and toasts
		// run on the UI thread.
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(ispeech != null)
					ispeech.ReadyForSpeech("ReadyForSpeech");
				if(isDebug)
					showToastMessage("[speech recognition]: onReadyForSpeech"); 
			}}
		);
		
		Log.d("[speech recognition]", "onReadyForSpeech");
		
	}
	
	@Override
	public void onBeginningOfSpeech()
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(ispeech != null)
					ispeech.BeginningOfSpeech("BeginningOfSpeech");
				
				if(isDebug)
					showToastMessage("[speech recognition]: onBeginningOfSpeech"); 
			}}
		);
		Log.d("[speech recognition]", "onBeginningOfSpeech");
	}
	
	/**
	 * Volume level changes are ignored.
	 */
	@Override
	public void onRmsChanged(float rmsdB)
	{
		
	}
	
	@Override
	public void onBufferReceived(byte[] buffer)
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(isDebug)
					showToastMessage("[speech recognition]: onBufferReceived"); 
			}}
		);
		
		Log.d("[speech recognition]", "onBufferReceived");
	}
	
	@Override
	public void onEndOfSpeech()
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(ispeech != null)
					ispeech.EndOfSpeech("EndOfSpeech");
				
				if(isDebug)
					showToastMessage("[speech recognition]: onEndOfSpeech"); 
			}}
		);
		
		Log.d("[speech recognition]", "onEndOfSpeech");
	}
	
	@Override
	public void onError(int error)
	{
		activity.runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				if(ispeech != null)
					ispeech.Error("Error");
				if(isDebug)
					showToastMessage("[speech recognition]: onError"); 
			}}
		);
		
		Log.d("[speech recognition]", "onError");
	}
	
	@Override
	public void onResults(Bundle results)
	{
		// All matches become one comma-joined string: ["hello", "hallo"] gives "hello,hallo". An
		// empty list sends no callback at all. The debug toast and the log show only the first,
		// highest-ranked match.
		final ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    	
    	if(data.isEmpty() == false)
    	{
    		activity.runOnUiThread(new Runnable() 
			{ 
				@Override 
				public void run() 
				{ 
					int len = data.size();
					String words = "";
					
					for(int i = 0; i < len; ++ i)
					{
						if( i == 0 )
							words += data.get(i);
						else
							words += ","+data.get(i);
					}
					
	    			if(ispeech != null)
	    				ispeech.Results(words);
					if(isDebug)
						showToastMessage( "[speech recognition got text]: " + data.get(0));
				}}
			);
    		
    		Log.d("[speech recognition]", "onResults:"+data.get(0));
    	}
    	
	}
	
    /**
     * Partial results are only logged and toasted; they are not forwarded to ISpeech.
     */
    public void onPartialResults(Bundle partialResults)
    {
    	
    	if(isDebug)
			showToastMessage("[speech recognition]: onPartialResults");
		Log.d("[speech recognition]", "onPartialResults");
    }
	
	/**
	 * Recognizer events are logged but not forwarded.
	 */
	@Override
	public void onEvent(int eventType, Bundle params)
	{
		if(isDebug)
			showToastMessage("[speech recognition]: onEvent");
		Log.d("[speech recognition]", "onEvent");
	}
	
	 /**
	  * Shows a short toast on the stored activity.
	  */
	 void showToastMessage(String message)
	{
		 Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
