/*
 * Stores alarms in one SQLite table and maps rows to AlarmData and back. toValues turns an alarm
 * into column values for insert and update. readAlarms runs every query, always ordered by id, and
 * builds AlarmData with the id the table assigned. getAlarmByRequestCode and getAllAlarms read
 * through readAlarms, while update matches rows by id and delete matches them by request code.
 */
package com.lorvimex.androidplugin.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite table of the alarms behind local notifications. Values always go in as parameters.
 */
public class LocalNotificationDBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "localNotification.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored alarm.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ALARMS = "alarms";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_IS_REPEATING = "is_repeating";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_TARGET_TIME = "target_time";
    /**
     * The order here must match the column indexes readAlarms reads, where 0 is id and 6 is target
     * time.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_NAME, KEY_REQUEST_CODE, KEY_IS_REPEATING,
            KEY_INTERVAL, KEY_START_TIME, KEY_TARGET_TIME};

    public LocalNotificationDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT keeps ids from being reused after rows are deleted; all other columns are
        // TEXT, so times and flags stay strings.
        db.execSQL("CREATE TABLE " + TABLE_ALARMS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_REQUEST_CODE + " TEXT, " + KEY_IS_REPEATING + " TEXT, "
                + KEY_INTERVAL + " TEXT, " + KEY_START_TIME + " TEXT, " + KEY_TARGET_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);
        onCreate(db);
    }

    private ContentValues toValues(AlarmData alarmData)
    {
        // The id is left out: insert lets the table choose it, and update keeps the row's own id.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, alarmData.getAlarmName());
        values.put(KEY_REQUEST_CODE, alarmData.getRequestCode());
        values.put(KEY_IS_REPEATING, alarmData.getIsRepeating());
        values.put(KEY_INTERVAL, alarmData.getInterval());
        values.put(KEY_START_TIME, alarmData.getStartTime());
        values.put(KEY_TARGET_TIME, alarmData.getTargetTime());
        return values;
    }

    private List<AlarmData> readAlarms(String selection, String[] selectionArgs)
    {
        List<AlarmData> alarms = new ArrayList<AlarmData>();
        // Ordering by id returns rows in insertion order, so index 0 is the oldest; a null
        // selection means every row.
        Cursor cursor = getReadableDatabase().query(TABLE_ALARMS, COLUMNS, selection, selectionArgs, null, null, KEY_ID);
        try
        {
            while (cursor.moveToNext())
            {
                alarms.add(new AlarmData(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        }
        finally
        {
            // Closed in finally so the cursor is freed even if building an AlarmData throws.
            cursor.close();
        }
        return alarms;
    }

    public void addAlarm(AlarmData alarmData)
    {
        getWritableDatabase().insert(TABLE_ALARMS, null, toValues(alarmData));
    }

    public List<AlarmData> getAllAlarms()
    {
        return readAlarms(null, null);
    }

    public int getAlarmsCount()
    {
        // queryNumEntries returns a long; the cast assumes the count fits an int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_ALARMS);
    }

    // The first alarm with this request code, or null when there is none
    public AlarmData getAlarmByRequestCode(String requestCode)
    {
        List<AlarmData> alarms = readAlarms(KEY_REQUEST_CODE + " = ?", new String[] {requestCode});
        // With duplicate request codes, this is the row with the lowest id.
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    // Writes every field of the alarm back to its row, found by id
    public int updateAlarm(AlarmData alarmData)
    {
        // Returns the number of rows changed: 1 when the id exists, and 0 for an alarm built with
        // the public constructor, whose id is 0.
        return getWritableDatabase().update(TABLE_ALARMS, toValues(alarmData), KEY_ID + " = ?",
                new String[] {String.valueOf(alarmData.getId())});
    }

    public void deleteAlarmByRequestCode(String requestCode)
    {
        // Removes every row with this code; no match removes nothing.
        getWritableDatabase().delete(TABLE_ALARMS, KEY_REQUEST_CODE + " = ?", new String[] {requestCode});
    }
}
