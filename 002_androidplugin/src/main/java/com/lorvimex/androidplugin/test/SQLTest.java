/*
 * Writes, lists, deletes, reads and renames rows of the alarm table held by
 * LocalNotificationDBHelper, and logs each row it reads. Every public method creates the helper on
 * first use and keeps it in db, so the methods can be called in any order and share one helper.
 * SaveSQL stores the start and target times as decimal strings of epoch milliseconds. The readers
 * turn stored times back with Long.parseLong before TimeController computes the remaining time and
 * formats the dates, so a stored time that is not a plain number throws NumberFormatException.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.util.Log;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.time.TimeController;

import java.util.Calendar;
import java.util.List;

public class SQLTest
{
    private static final String TAG = "MainActivity";
    private Activity activity;
    private LocalNotificationDBHelper db;
    private TimeController timeController;

    public SQLTest(Activity activity)
    {
        this.activity = activity;
        timeController = new TimeController(this.activity);
    }

    public void SaveSQL()
    {
        if(db == null)
        {
            db = new LocalNotificationDBHelper(activity);
        }

        // startTime, startTimeStr and the calendar each read the clock separately, so they can
        // differ by a few milliseconds; only the two strings reach the database.
        String startTimeStr = String.valueOf(System.currentTimeMillis());
        long startTime = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The target is 30 seconds ahead: with a start of 1000000 ms, the target is about 1030000
        // and timeRemaining is about 30000.
        calendar.add(Calendar.SECOND, 30);

        String targetTimeStr = String.valueOf(calendar.getTimeInMillis());
        long targetTime = calendar.getTimeInMillis();
        long timeRemaining = targetTime - startTime;

        String startDate = timeController.getFormattedDateFromTimestamp(startTime);
        String targetDate = timeController.getFormattedDateFromTimestamp(targetTime);

        // Every other field is a fixed literal, so repeated calls pass values that differ only in
        // the two time strings.
        db.addAlarm(new AlarmData("alarm_5", "100005", "0", "0", startTimeStr,targetTimeStr));


    }

    public void CheckSQL()
    {
        if(db == null)
        {
            db = new LocalNotificationDBHelper(activity);
        }


        // Each returned row is logged with its remaining time and both formatted dates; an empty
        // list logs nothing.
        List<AlarmData> alarmDataCollection = db.getAllAlarms();

        for (AlarmData alarmData : alarmDataCollection)
        {
            long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarmData.getTargetTime()));
            String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
            String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));

            // Fields are joined with " ," separators in the order shown, and the remaining time
            // and both formatted dates come last.
            String log = "Id: " + alarmData.getId() + " ,Name: " + alarmData.getAlarmName()
                    + " ,RequestCode: " + alarmData.getRequestCode()
                    + " ,IsRepeating: " + alarmData.getIsRepeating()
                    + " ,Interval: " + alarmData.getInterval()
                    + " ,StartTime: " + alarmData.getStartTime()
                    + " ,TargetTime: " + alarmData.getTargetTime()
                    + " ,RemainingTime: " + timeRemaining
                    + " ,TargetDate: " + targetDate
                    + " ,StartDate: " + startDate;
            Log.d(TAG, log);
        }

    }

    public void DeleteSQLByRequestCode(String requestCode)
    {
        if(db == null)
        {
            db = new LocalNotificationDBHelper(activity);
        }

        List<AlarmData> alarmDataCollection = db.getAllAlarms();

        for (AlarmData alarmData : alarmDataCollection)
        {
            // equals is called on the stored code, so a null requestCode matches nothing; when
            // several rows share the code, deleteAlarmByRequestCode runs once per row with the
            // same argument.
            if(alarmData.getRequestCode().equals(requestCode))
            {
                db.deleteAlarmByRequestCode(requestCode);
            }
        }
    }

    public void GetSQLByRequestCode(String requestCode)
    {
        if(db == null)
        {
            db = new LocalNotificationDBHelper(activity);
        }

        // With zero rows the lookup is skipped and nothing is logged.
        int alarmCount = db.getAlarmsCount();

        if(alarmCount > 0)
        {
            AlarmData alarmData = db.getAlarmByRequestCode(requestCode);

            // A null result skips the log entirely.
            if(alarmData != null)
            {
                long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarmData.getTargetTime()));
                String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
                String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));

                String log = "Id: " + alarmData.getId() + " ,Name: " + alarmData.getAlarmName()
                        + " ,RequestCode: " + alarmData.getRequestCode()
                        + " ,IsRepeating: " + alarmData.getIsRepeating()
                        + " ,Interval: " + alarmData.getInterval()
                        + " ,StartTime: " + alarmData.getStartTime()
                        + " ,TargetTime: " + alarmData.getTargetTime()
                        + " ,RemainingTime: " + timeRemaining
                        + " ,TargetDate: " + targetDate
                        + " ,StartDate: " + startDate;
                Log.d(TAG, log);
            }
        }
    }

    public void GetUpdateSQLByRequestCode(String requestCode)
    {
        if(db == null)
        {
            db = new LocalNotificationDBHelper(activity);
        }

        int alarmCount = db.getAlarmsCount();

        if(alarmCount > 0)
        {
            AlarmData alarmData = db.getAlarmByRequestCode(requestCode);

            if(alarmData != null)
            {
                long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarmData.getTargetTime()));
                String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
                String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));

                // This is the same lookup and log as GetSQLByRequestCode, so the log shows the row
                // as it was before the rename.
                String log = "Id: " + alarmData.getId() + " ,Name: " + alarmData.getAlarmName()
                        + " ,RequestCode: " + alarmData.getRequestCode()
                        + " ,IsRepeating: " + alarmData.getIsRepeating()
                        + " ,Interval: " + alarmData.getInterval()
                        + " ,StartTime: " + alarmData.getStartTime()
                        + " ,TargetTime: " + alarmData.getTargetTime()
                        + " ,RemainingTime: " + timeRemaining
                        + " ,TargetDate: " + targetDate
                        + " ,StartDate: " + startDate;
                Log.d(TAG, log);

                // Only the name changes on the fetched object, and updateAlarm receives that same
                // object with its other fields as they were read.
                alarmData.setAlarmName("JustUpdated");
                db.updateAlarm(alarmData);
            }
        }
    }
}
