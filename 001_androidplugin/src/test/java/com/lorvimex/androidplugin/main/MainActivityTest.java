/*
 * Drives MainActivity end to end under Robolectric. Each test starts the activity, clicks its
 * buttons or calls its methods, and idles the main looper so that posted work runs. It then checks
 * the effect on shadowed system services, saved preferences, the notification database, logs and
 * console output. The tests cover view and fragment wiring, notification scheduling and posting,
 * the alarm database buttons, immersive mode, audio recording and playback, video launch with
 * state restore, speech recognition callbacks, and app indexing across the activity lifecycle.
 */
package com.lorvimex.androidplugin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.notification.NotificationController;
import com.lorvimex.androidplugin.notification.NotificationPublisher;
import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.test.SQLTest;
import com.lorvimex.androidplugin.utils.SaveController;
import com.lorvimex.androidplugin.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Collects everything MainActivity prints to System.out; captureOutput swaps it in before each
     * test, and restoreOutput puts the real stream back.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void captureOutput() {
        systemOut = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(systemOut);
    }

    /**
     * Runs every task queued on the main looper that is due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null intent gives the default launch; setup runs create, start and resume, and the idle
     * then runs whatever those steps posted.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static MainActivity start() {
        return start(null);
    }

    /**
     * Idles after the click so that work the click posts has run before the caller asserts.
     */
    private static void press(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void onCreateWiresEveryButtonFragmentAndTheMenu() {
        MainActivity activity = start();

        // All six fragments the activity adds must be found by their tags.
        for (String tag : new String[] {"cameraController", "imageController", "textToSpeechController",
                "contactController", "customCameraController", "deviceInfoController"}) {
            assertNotNull(tag, activity.getFragmentManager().findFragmentByTag(tag));
        }
        // getAllChildrenOfView gathers the views under uiHolder; 11 are expected, each a Button
        // whose click listener is the activity.
        ArrayList<View> views = Utils.getAllChildrenOfView(activity.findViewById(R.id.uiHolder));
        assertEquals(11, views.size());
        for (View view : views) {
            assertTrue(view instanceof Button);
            assertTrue(shadowOf(view).getOnClickListener() == activity);
        }

        // A PopupMenu supplies a real Menu instance to hand to onCreateOptionsMenu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(settings));

        // The first start had no extra, so the no-extra message was printed; a second start with
        // NOTIFICATION_EXTRA 1 prints that value.
        assertTrue(out.toString(), out.toString().contains("[MainActivity] no extra message!"));
        start(new Intent().putExtra(NotificationController.NOTIFICATION_EXTRA, 1));
        assertTrue(out.toString(), out.toString().contains("[MainActivity] check message: 1"));
    }

    /** Presses the notification button (debug mode 1) or schedules with debug mode 0, then fires the alarm. */
    private NotificationManager scheduleAndFire(MainActivity activity, boolean debug, boolean mainActivityOnTop) {
        if (debug) {
            press(activity, R.id.notificationButton);
        } else {
            activity.ScheduleNotification(1, 0);
        }
        // "1101" on its own shows that exactly one request code, 1101, was appended to the empty
        // saved list.
        SaveController saved = new SaveController(activity);
        assertEquals("1101", saved.loadStringData(NotificationPublisher.NOTIFICAION_SHARE_PREF_NAME,
                NotificationPublisher.NOTIFICAION_SHARE_PREF_KEY));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The alarm's broadcast carries request code 1101 and targets NotificationPublisher,
        // matching the saved list.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1101, shadowOf(alarm.operation).getRequestCode());
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Makes the activity manager report MainActivity as the top activity of the running task
        // before the alarm fires.
        if (mainActivityOnTop) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(activity, MainActivity.class);
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
        }
        // Firing delivers the broadcast; after the idle, the publisher has removed 1101, leaving
        // the saved list empty whether or not it posted.
        alarms.fireAlarm(alarm);
        idle();
        assertEquals("", saved.loadStringData(NotificationPublisher.NOTIFICAION_SHARE_PREF_NAME,
                NotificationPublisher.NOTIFICAION_SHARE_PREF_KEY));
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationButtonSchedulesANotificationThatIsPostedWhenDue() {
        MainActivity activity = start();
        NotificationManager notifications = scheduleAndFire(activity, true, true);

        // In debug mode the notification is posted even with MainActivity on top, under ID 1101,
        // the request code.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("notification title_0",
                shadowOf(shadowOf(notifications).getNotification(1101)).getContentTitle().toString());
        // Tapping it would reopen the activity with NOTIFICATION_EXTRA 1, the value
        // notificationSimple puts there.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1101).contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra(NotificationController.NOTIFICATION_EXTRA, 0));
    }

    @Test
    public void outsideDebugModeNoNotificationIsPostedOverMainActivity() {
        MainActivity activity = start();
        // The same schedule as the debug test but through ScheduleNotification(1, 0); the saved
        // list is still emptied although nothing is posted.
        assertEquals(0, shadowOf(scheduleAndFire(activity, false, true)).size());
    }

    @Test
    public void outsideDebugModeTheNotificationIsPostedWhenTheAppIsNotOnTop() {
        MainActivity activity = start();
        // Only the top-task setting differs from the previous test, and here one notification is
        // posted.
        assertEquals(1, shadowOf(scheduleAndFire(activity, false, false)).size());
    }

    @Test
    public void sqlButtonsUpdateLogAndDeleteTheSavedAlarm() {
        MainActivity activity = start();
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(activity);
        // With no alarm row saved, these four buttons change nothing and log nothing under the
        // MainActivity tag.
        for (int id : new int[] {R.id.vibratorButton, R.id.flashlightButton, R.id.intentButton, R.id.showRateButton}) {
            press(activity, id);
        }
        assertEquals("no row, nothing done", 0, db.getAlarmsCount());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").isEmpty());

        // SaveSQL stores a row named alarm_5 with request code 100005, whose target time is 30 s
        // after its start time, within 1 s.
        new SQLTest(activity).SaveSQL();
        AlarmData saved = db.getAlarmByRequestCode("100005");
        assertEquals("alarm_5", saved.getAlarmName());
        assertEquals(30000, Long.parseLong(saved.getTargetTime()) - Long.parseLong(saved.getStartTime()), 1000);

        // The vibrator button renames the row. Together with the flashlight and intent buttons it
        // leaves three log lines, each listing that row's fields, and the third already shows the
        // new name.
        press(activity, R.id.vibratorButton);
        assertEquals("JustUpdated", db.getAlarmByRequestCode("100005").getAlarmName());
        press(activity, R.id.flashlightButton);
        press(activity, R.id.intentButton);
        assertEquals(3, ShadowLog.getLogsForTag("MainActivity").size());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MainActivity")) {
            assertTrue(log.msg, log.msg.startsWith("Id: " + saved.getId() + " ,Name: "));
            assertTrue(log.msg, log.msg.contains(" ,RequestCode: 100005 ,IsRepeating: 0 ,Interval: 0 ,StartTime: " + saved.getStartTime()));
        }
        assertTrue(ShadowLog.getLogsForTag("MainActivity").get(2).msg.contains(" ,Name: JustUpdated "));

        // The rate button deletes the row, so the lookup returns null and the count drops to 0.
        press(activity, R.id.showRateButton);
        assertNull(db.getAlarmByRequestCode("100005"));
        assertEquals(0, db.getAlarmsCount());
    }

    @Test
    public void immersiveButtonTogglesImmersiveMode() {
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // Only these three flags are compared through the mask, so other visibility bits cannot
        // affect the checks.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // The first press hides the bars, and the 500 ms wait lets any delayed hide run; the
        // second press shows them at once, and the third hides them again.
        press(activity, R.id.immersiveButton);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        press(activity, R.id.immersiveButton);
        assertEquals(0, decor.getSystemUiVisibility() & hidden);
        press(activity, R.id.immersiveButton);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
    }

    @Test
    public void recordButtonsReachTheRecorderAlsoAfterTheAppWasStopped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MicRecorder recorder = ReflectionHelpers.getField(activity, "audioRecorder");
        // Every recording is expected at androidplugin/audiomo/testko.3gpp under external storage.
        String clip = Environment.getExternalStorageDirectory().getAbsolutePath() + "/androidplugin/audiomo/testko.3gpp";

        press(activity, R.id.startRecordButton);
        ShadowMediaRecorder recording = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "myRecorder"));
        assertEquals(clip, recording.getOutputPath());
        press(activity, R.id.stopRecordButton);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(recorder, "soundPool"));
        // Marks the clip as loaded in the sound pool, so the play button's playback is recorded,
        // at rate 1.5.
        sounds.notifyPathLoaded(clip, true);
        press(activity, R.id.playAudioButton);
        assertEquals(1.5f, sounds.getPathPlaybacks(clip).get(0).rate, 0.0f);
        press(activity, R.id.stopAudioButton);
        assertFalse((boolean) ReflectionHelpers.getField(recorder, "plays"));

        // A recording is left running across pause, stop, restart and resume; after the next start
        // press, myRecorder is read again and must be recording.
        press(activity, R.id.startRecordButton);
        controller.pause().stop().restart().resume();
        press(activity, R.id.startRecordButton);
        recording = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "myRecorder"));
        assertEquals("records again after onStop", ShadowMediaRecorder.STATE_RECORDING, recording.getState());
    }

    @Test
    public void playVideoButtonStartsTheVideoAndItsStateSurvives() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        press(activity, R.id.playVideoButton);

        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("android.resource://com.lorvimex.androidplugin/" + R.raw.kitkat, video.getDataString());

        // The saved state is fed to a new activity, which then saves again into savedAgain.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Bundle savedAgain = new Bundle();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).saveInstanceState(savedAgain).get();
        // Six fragments, as after a fresh start, so restoring does not add a second set.
        assertEquals("restored fragments are not added again", 6, restored.getFragmentManager().getFragments().size());
        assertTrue(savedAgain.toString(), savedAgain.keySet().containsAll(saved.keySet()));
        // The restored activity keeps every saved key and still carries the video name kitkat.
        assertTrue(savedAgain.toString(), savedAgain.toString().contains("kitkat"));
    }

    @Test
    public void speechRecognitionStartsAndItsCallbacksReport() {
        MainActivity activity = start();
        // Asks for up to 7 results; each recognizer stage shows its own toast.
        activity.startSpeechRecognition(7);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
        assertEquals(7, listening.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals("[speech recognition]: startListening", ShadowToast.getTextOfLatestToast());

        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        assertEquals("[speech recognition]: onReadyForSpeech", ShadowToast.getTextOfLatestToast());
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("[speech recognition]: onError", ShadowToast.getTextOfLatestToast());

        // Seven results are delivered: the toast shows only the first, and the last log line lists
        // the first five, numbered from 1.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g")));
        activity.startSpeechRecognition(7);
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("[speech recognition got text]: a", ShadowToast.getTextOfLatestToast());
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("[speech recognition]").get(ShadowLog.getLogsForTag("[speech recognition]").size() - 1);
        assertEquals("onResults: [1]a[2]: b[3]: c[4]: d[5]: e", last.msg);
    }

    @Test
    public void appIndexingRunsWhileTheActivityIsInFront() {
        // The stand-in's list outlives the activities of other tests.
        for (Action started : AppIndex.getStartedActions()) {
            AppIndex.end(null, started);
        }
        // Setup runs through resume, which leaves exactly one started action, carrying the
        // plug-in's title.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, AppIndex.getStartedActions().size());
        assertEquals("Hoppy Island", AppIndex.getStartedActions().get(0).title);
        // Pause alone ends the action and stop keeps it ended; start and resume begin it again,
        // and the final pause and stop end it.
        controller.pause();
        assertEquals(0, AppIndex.getStartedActions().size());
        controller.stop();
        assertEquals(0, AppIndex.getStartedActions().size());
        controller.start().resume();
        assertEquals(1, AppIndex.getStartedActions().size());
        controller.pause().stop();
        assertEquals(0, AppIndex.getStartedActions().size());
    }
}
