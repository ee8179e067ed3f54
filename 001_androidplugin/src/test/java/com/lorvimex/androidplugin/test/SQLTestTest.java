/*
 * Checks LocalNotificationDBHelper's update and delete on the rows that SQLTest.SaveSQL writes.
 * Two SaveSQL calls leave at least two rows, all with request code 100005. That lets the test see
 * that update changes only the row with the matching id, while delete by code removes them all.
 */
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

@RunWith(RobolectricTestRunner.class)
public class SQLTestTest {

    @Test
    public void updateTouchesOneRowAndDeleteTakesEveryRowOfTheRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLTest sqlTest = new SQLTest(activity);
        sqlTest.SaveSQL();
        sqlTest.SaveSQL();

        LocalNotificationDBHelper db = new LocalNotificationDBHelper(activity);
        // No row uses request code 117, so the lookup gives null.
        assertNull(db.getAlarmByRequestCode("117"));
        AlarmData first = db.getAllAlarms().get(0);
        first.setAlarmName("renamed");
        db.updateAlarm(first);
        assertEquals("renamed", db.getAllAlarms().get(0).getAlarmName());
        assertEquals("only the row with that id changes", "alarm_5", db.getAllAlarms().get(1).getAlarmName());

        db.deleteAlarmByRequestCode("100005");
        assertEquals(0, db.getAlarmsCount());
    }
}
