/*
 * Exposes TimeController's clock readings as static calls for a Unity player. Each getter runs its
 * reading on the activity's UI thread and blocks the caller until the result is ready. The
 * constructor must run first, because it fills the static activity and timeController fields that
 * every static method uses; calling one before that dereferences a null activity. Each getter
 * wraps the matching TimeController method in a FutureTask, posts it with runOnUiThread and waits
 * on get(). When the caller already is the UI thread, runOnUiThread runs the task at once, so the
 * wait still returns.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TimePlugin 
{
	/**
	 * Static, so every caller shares one activity and one controller; constructing another
	 * TimePlugin replaces both for all of them.
	 */
	private static Activity activity;
	private static TimeController timeController;  
	/**
	 * Starts on and is only written inside runnables on the UI thread.
	 */
	private static boolean isDebug = true;
	
	public TimePlugin()
	{
		activity = UnityPlayer.currentActivity;

		timeController = new TimeController(activity);
	}
	
	/**
	 * Turns debug mode off for 0, otherwise on with a toast.
	 */
	public static void SetDebug(final int val) 
	{		
    	// Off the UI thread the change is queued, so it may land after this method has returned.
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if (val == 0)
				{
					isDebug = false;
				}
				else			
				{
					isDebug = true;
					// Any nonzero value turns debug on; passing 2 shows "[TimePlugin] enable debug
					// 2".
					Toast.makeText(activity, "[TimePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
    	});
	}

	public static String getTime()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Stays empty if the wait is interrupted or getTime throws, because the catches below only
        // print the trace.
        String timeNow = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
		     public String call() throws Exception 
		     {
		         return timeController.getTime();
		     }
		});
        
        // Runs getTime on the UI thread; get() below holds this thread until that run finishes.
        activity.runOnUiThread(futureResult);

        try 
        {
        	timeNow = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return timeNow;
	}
	
	public static String getHour()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Returned as the empty string when the task fails or the wait is interrupted.
        String hour = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
		     public String call() throws Exception 
		     {
		         return timeController.getHour();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	hour = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return hour;
	}

	public static int getIntHour()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Returned unchanged when the task fails or the wait is interrupted; 1 is also an ordinary
        // hour reading.
        int hour = 1;
		FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() 
		{
		     public Integer call() throws Exception 
		     {
		         return timeController.getIntHour();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	// The Integer result is unboxed here; getIntHour always yields a value, so the
        	// unboxing has no null to meet.
        	hour = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return hour;		
		
	}

	public static String getMinute()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Left empty if the minute cannot be read.
        String minute = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
		     public String call() throws Exception 
		     {
		         return timeController.getMinute();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	minute = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return minute;
	}

	public static int getIntMinute()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Falls back to 1 on interruption or task failure, like the other int getters.
        int min = 1;
		FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() 
		{
		     public Integer call() throws Exception 
		     {
		         return timeController.getIntMinute();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	min = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return min;
	}

	public static String getSecond()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Empty string is the fallback when the task fails or the wait is interrupted.
        String second = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
		     public String call() throws Exception 
		     {
		         return timeController.getSecond();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	second = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return second;
	}
	
	/**
	 * Int form of getSecond, 0 to 59, read through TimeController.getIntSecond.
	 */
	public static int getIntSec()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        int sec = 1;
		FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() 
		{
		     public Integer call() throws Exception 
		     {
		         return timeController.getIntSecond();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	sec = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return sec;
	}
	
	public static String getAmOrPm()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // Stays empty unless the task delivers "AM" or "PM".
        String amOrPm = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
		     public String call() throws Exception 
		     {
		         return timeController.getAmOrPm();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	amOrPm = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return amOrPm;
	}

	/**
	 * Returns 0 for AM and 1 for PM, as computed by TimeController.getIntAmOrPm.
	 */
	public static int getIntAmOrPm()
	{
    	activity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				if(isDebug == true)
				{
				}
			}
    	});
    	
        // The fallback 1 matches the PM code, so a failed read reports PM.
        int amOrPm = 1;
		FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() 
		{
		     public Integer call() throws Exception 
		     {
		         return timeController.getIntAmOrPm();
		     }
		});
        
        activity.runOnUiThread(futureResult);

        try 
        {
        	// Blocks until the UI thread has run the task; both exceptions leave the fallback in
        	// place.
        	amOrPm = futureResult.get();
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		} 
        catch (ExecutionException e) 
        {
			e.printStackTrace();
		}
		return amOrPm;		
		
	}
}
