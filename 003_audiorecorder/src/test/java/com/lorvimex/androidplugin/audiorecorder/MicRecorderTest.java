/*
 * Robolectric tests of MicRecorder that grant or withhold its permissions, record a clip and play
 * it back through SoundPool. They check state through the shadows of the recorder's private
 * MediaRecorder and SoundPool. Two custom shadows change platform behaviour for single tests: one
 * gives play a stream id distinct from the sample id, and one makes stop throw. setUp builds a
 * fresh activity and recorder for each test, and tests that record call grantAll first.
 */
package com.lorvimex.androidplugin.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MicRecorderTest {

    private Activity activity;
    private MicRecorder recorder;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new MicRecorder(activity);
    }

    /**
     * Grants exactly the three permissions MicRecorder asks for; the last test shows that without
     * them nothing is recorded and all three are requested.
     */
    private void grantAll() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The recorder keeps its MediaRecorder and SoundPool to itself; the shadows show what they did. */
    private ShadowMediaRecorder mediaRecorder() {
        // The names myRecorder and soundPool must match MicRecorder's private fields; the lookup
        // runs on each call, so after a restart it returns the shadow of the new MediaRecorder.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "myRecorder"));
    }

    private ShadowSoundPool soundPool() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(recorder, "soundPool"));
    }

    @Test
    public void recordsToTheExternalFolderAndPlaysOnceLoaded() {
        grantAll();
        recorder.initAudioRecorder("androidplugin/audiomo/", "testko", false);
        // Expected clip path: the external storage root, then the folder as given, then the name
        // plus .3gpp; the folder's trailing slash leaves a single separator.
        String clip = Environment.getExternalStorageDirectory().getAbsolutePath() + "/androidplugin/audiomo/testko.3gpp";
        assertTrue(new File(clip).getParentFile().isDirectory());

        recorder.startAudioRecord();
        ShadowMediaRecorder recording = mediaRecorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(clip, recording.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recording.getAudioSource());
        recorder.stopAudioRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());

        recorder.loadSoundPool();
        recorder.playAudioRecord(1.5f);
        assertFalse("nothing plays before the clip is loaded", soundPool().wasPathPlayed(clip));

        // Marks the clip loaded; only after this does a play reach SoundPool.
        soundPool().notifyPathLoaded(clip, true);
        recorder.playAudioRecord(2.5f);
        // A requested rate of 2.5 is expected to be played at 1.9.
        assertEquals(1.9f, soundPool().getPathPlaybacks(clip).get(0).rate, 0.0f);
        recorder.playAudioRecord(1.0f);
        assertEquals("a second play waits for stop", 1, soundPool().getPathPlaybacks(clip).size());

        // After a stop the test reports the clip loaded again before the next play, which is then
        // recorded as the second playback at its requested 1.5.
        recorder.stopAudioRecordPlay();
        soundPool().notifyPathLoaded(clip, true);
        recorder.playAudioRecord(1.5f);
        assertEquals(1.5f, soundPool().getPathPlaybacks(clip).get(1).rate, 0.0f);
    }

    /** Play answers a stream id apart from the sample id; stop and pause note the id they get. */
    @Implements(SoundPool.class)
    public static class StreamSoundPool extends ShadowSoundPool {
        /**
         * Static so the test can read it without reaching the shadow instance; it collects the
         * stop and pause ids in call order.
         */
        static final List<Integer> halted = new ArrayList<>();

        @Override
        protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
            super._play(soundID, left, right, priority, loop, rate);
            // A sample id of 1 yields stream 101, so a stop or pause given the sample id instead
            // would fail the check.
            return 100 + soundID;
        }

        @Implementation
        protected void stop(int streamID) { halted.add(streamID); }

        @Implementation
        protected void pause(int streamID) { halted.add(streamID); }
    }

    @Test
    @Config(shadows = StreamSoundPool.class)
    public void stopAndPauseReachThePlayingStream() {
        grantAll();
        recorder.initAudioRecorder("rec/", "a", false);
        String clip = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rec/a.3gpp";
        recorder.loadSoundPool();
        soundPool().notifyPathLoaded(clip, true);
        recorder.playAudioRecord(1.0f);
        recorder.stopAudioRecordPlay();
        soundPool().notifyPathLoaded(clip, true);
        recorder.playAudioRecord(1.0f);
        recorder.pauseAudioRecordPlay();

        int first = soundPool().getPathPlaybacks(clip).get(0).soundId;
        int second = soundPool().getPathPlaybacks(clip).get(1).soundId;
        // Expects the stop of the first play and the pause of the second, each with the stream id
        // that its play returned.
        assertEquals(Arrays.asList(100 + first, 100 + second), StreamSoundPool.halted);
    }

    /** A device's recorder whose stop fails, as when no audio was captured yet. */
    @Implements(MediaRecorder.class)
    public static class NoAudioMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = NoAudioMediaRecorder.class)
    public void aStopWithNoAudioStillReleasesTheRecorder() {
        grantAll();
        recorder.initAudioRecorder("rec/", "a", false);
        recorder.startAudioRecord();
        // Keeps the first recorder's shadow, since the field is expected to hold a new recorder
        // after the next start.
        ShadowMediaRecorder first = mediaRecorder();
        recorder.stopAudioRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());

        recorder.startAudioRecord();
        assertEquals("records again", ShadowMediaRecorder.STATE_RECORDING, mediaRecorder().getState());
    }

    @Test
    public void persistentPathIsUsedAsGiven() {
        grantAll();
        String folder = activity.getFilesDir().getAbsolutePath();
        // With the last argument true the folder is taken as an absolute path, not one under
        // external storage, and a separator is added before the file name.
        recorder.initAudioRecorder(folder, "clip", true);

        recorder.startAudioRecord();
        assertEquals(folder + "/clip.3gpp", mediaRecorder().getOutputPath());
    }

    @Test
    public void withoutPermissionsNothingRecordsAndTheyAreAskedFor() {
        recorder.initAudioRecorder("rec/", "a", false);
        recorder.startAudioRecord();

        assertEquals(null, ReflectionHelpers.getField(recorder, "myRecorder"));
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }
}
