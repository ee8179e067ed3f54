/*
 * Reads the device clock in the default time zone and hands back parts of it: a 12-hour time
 * string, hour, minute and second as text or int, an AM/PM marker, a formatted timestamp and the
 * milliseconds left until a target time. Each method builds its own Calendar from the current
 * moment. Two separate calls can therefore fall on either side of a second or hour boundary and
 * disagree.
 */
package com.lorvimex.androidplugin.time;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeController 
{
	private Context context;
	
	///////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	///////////////////////////////////////////////////////////////////////
		
	public TimeController(Context context)
	{
		this.context = context;
	}
	
	///////////////////////////////////////////////////////////////////////
	//
	// Public Method
	//
	///////////////////////////////////////////////////////////////////////
	public String getTime()
	{
        String time = "";
        // Calendar.HOUR is the 12-hour field, 0 to 11, so noon and midnight both read as 0; the
        // AM_PM field below tells which half of the day it is.
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

        int hour 	= calNow.get(Calendar.HOUR);
        int minute 	= calNow.get(Calendar.MINUTE);
        int second 	= calNow.get(Calendar.SECOND);
        
        // Fields are joined without zero padding, so 3:05:09 in the afternoon gives "3:5:9 PM".
        if (calNow.get(Calendar.AM_PM) == Calendar.AM)
        {
        	time += hour + ":" + minute + ":" + second + " AM";
        }
        else
        {
        	time += hour + ":" + minute + ":" + second + " PM";
        }
        return time;
	}
	
	/**
	 * Same 0 to 11 hour as getTime, returned as decimal text such as "0" or "11".
	 */
	public String getHour()
	{
        String hourStr	
        = "";
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

        int hour 	= calNow.get(Calendar.HOUR);
        
        hourStr = Integer.toString(hour);
        return hourStr;
	}
	
	/**
	 * Numeric form of getHour, 0 to 11.
	 */
	public int getIntHour()
	{
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());
        int hour 	= calNow.get(Calendar.HOUR);
        return hour;
	}

	public String getMinute()
	{
        String minuteStr
        = "";
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

        int minute 	
        = calNow.get(Calendar.MINUTE);
        
        minuteStr = Integer.toString(minute);
        return minuteStr;
	}

	/**
	 * Minute of the hour, 0 to 59, as an int.
	 */
	public int getIntMinute()
	{
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

        int minute 	
        = calNow.get(Calendar.MINUTE);
                
        return minute;
	}
	
	public String getSecond()
	{
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

        int second 	= calNow.get(Calendar.SECOND);
        
        String secondStr = Integer.toString(second);
        return secondStr;
	}

	/**
	 * Second of the minute, 0 to 59, as an int.
	 */
	public int getIntSecond()
	{
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

        int second 	= calNow.get(Calendar.SECOND);
        
        return second;
	}

	public String getAmOrPm()
	{
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());
        if (calNow.get(Calendar.AM_PM) == Calendar.AM)
        {
        	return "AM";
        }
        else 
        	return "PM";
	}

	/**
	 * Encodes the half of the day as 0 for AM and 1 for PM.
	 */
	public int getIntAmOrPm()
	{
        Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());
        if (calNow.get(Calendar.AM_PM) == Calendar.AM)
        {
        	return 0;
        }
        else 
        	return 1;
	}
	
	/**
	 * Renders an epoch timestamp in milliseconds with 24-hour hours and milliseconds, in the
	 * default zone; 0 read in a UTC zone gives "1970-01-01 00:00:00.000".
	 */
	public String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
	{
    Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());
    calNow.setTimeInMillis(timestampInMilliSeconds);

    //Set your date format
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    //Get the date from calendar
    Date date = calNow.getTime();

    //Format the date
    String now = sdf.format(date);

    return now;
	}
	
	/**
	 * Returns targetTime minus the current epoch milliseconds, so a target 5000 ms ahead gives
	 * about 5000 and a past target gives a negative value.
	 */
	public long getTimeRemaining(long targetTime)
	{
	    Calendar calNow  = Calendar.getInstance(TimeZone.getDefault());

	    long timeNow =  calNow.getTimeInMillis();
	    
	    long timeRemaining = targetTime - timeNow; 
		return timeRemaining;
	}
}
