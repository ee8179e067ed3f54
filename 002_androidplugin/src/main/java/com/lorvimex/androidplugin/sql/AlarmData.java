/*
 * Holds one alarm row as strings, plus the table's id. The public constructor builds a row not yet
 * stored, with id 0. LocalNotificationDBHelper uses the package-private constructor when reading
 * rows back.
 */
package com.lorvimex.androidplugin.sql;

/**
 * One row of the alarm table. Times are epoch milliseconds as decimal strings.
 */
public class AlarmData
{
    /**
     * Stays 0 until the row is read back; SQLite's AUTOINCREMENT ids start at 1, so updating with
     * id 0 matches no row.
     */
    private int id;
    private String alarmName;
    private String requestCode;
    private String isRepeating;
    private String interval;
    private String startTime;
    private String targetTime;

    public AlarmData(String alarmName, String requestCode, String isRepeating, String interval, String startTime, String targetTime)
    {
        this.alarmName = alarmName;
        this.requestCode = requestCode;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.startTime = startTime;
        this.targetTime = targetTime;
    }

    // A row read back from the table, with the id the table gave it
    AlarmData(int id, String alarmName, String requestCode, String isRepeating, String interval, String startTime, String targetTime)
    {
        this(alarmName, requestCode, isRepeating, interval, startTime, targetTime);
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public String getAlarmName()
    {
        return alarmName;
    }

    /**
     * The only setter: a read-back alarm can be renamed and written with updateAlarm, keeping its
     * id.
     */
    public void setAlarmName(String alarmName)
    {
        this.alarmName = alarmName;
    }

    public String getRequestCode()
    {
        return requestCode;
    }

    public String getIsRepeating()
    {
        return isRepeating;
    }

    public String getInterval()
    {
        return interval;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getTargetTime()
    {
        return targetTime;
    }
}
