package com.lorvimex.androidplugin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLTestTest {

    @Test
    public void saveSQLWritesTheAlarmRowAndTheHelperFindsUpdatesAndDeletesByRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLTest sqlTest = new SQLTest(activity);
        sqlTest.SaveSQL();
        sqlTest.SaveSQL();

        LocalNotificationDBHelper db = new LocalNotificationDBHelper(activity);
        List<AlarmData> alarms = db.getAllAlarms();
        assertEquals(2, db.getAlarmsCount());
        AlarmData first = alarms.get(0);
        assertEquals("alarm_5", first.getAlarmName());
        assertEquals("100005", first.getRequestCode());
        assertEquals("0", first.getIsRepeating());
        assertEquals("0", first.getInterval());
        assertEquals(30000, Long.parseLong(first.getTargetTime()) - Long.parseLong(first.getStartTime()), 1000);
        assertEquals(first.getId(), db.getAlarmByRequestCode("100005").getId());
        assertNull(db.getAlarmByRequestCode("117"));

        first.setAlarmName("renamed");
        db.updateAlarm(first);
        assertEquals("renamed", db.getAllAlarms().get(0).getAlarmName());
        assertEquals("only the row with that id changes", "alarm_5", db.getAllAlarms().get(1).getAlarmName());

        db.deleteAlarmByRequestCode("100005");
        assertEquals(0, db.getAlarmsCount());
    }
}
