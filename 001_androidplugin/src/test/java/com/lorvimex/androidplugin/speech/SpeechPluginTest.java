/*
 * Tests SpeechPlugin under Robolectric: whether a speech recognizer is found, and how recognizer
 * callbacks reach ISpeech. setUp gives each test a fresh activity in UnityPlayer.currentActivity,
 * builds the plug-in and sets debug to 0. events keeps what the listener receives, in order, so
 * one assertEquals checks both content and sequence.
 */
package com.lorvimex.androidplugin.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechPluginTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new SpeechPlugin();
        SpeechPlugin.SetDebug(0);
    }

    @Test
    public void checkSpeechRecognizerFollowsWhatResolvesTheRecognizeIntent() {
        // Nothing answers ACTION_RECOGNIZE_SPEECH yet, so the check fails.
        assertFalse(SpeechPlugin.checkSpeechRecognizer());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        // Once one activity resolves the intent, the same check passes.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        assertTrue(SpeechPlugin.checkSpeechRecognizer());
    }

    @Test
    public void recognizerEventsReachTheListener() {
        SpeechPlugin.setSpeechEventListener(new ISpeech() {
            public void ReadyForSpeech(String parameter) { events.add(parameter); }
            public void BeginningOfSpeech(String parameter) { events.add(parameter); }
            public void EndOfSpeech(String parameter) { events.add(parameter); }
            public void Error(String parameter) { events.add(parameter); }
            public void Results(String parameter) { events.add("Results " + parameter); }
        });
        SpeechPlugin.startListening(3);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The argument to startListening reaches the recognizer as EXTRA_MAX_RESULTS.
        assertEquals(3, shadowOf(recognizer).getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // Beginning of speech is fired by reading the plug-in's private static speechController by
        // reflection and calling its callback directly. Renaming that field breaks this line.
        SpeechController controller = ReflectionHelpers.getStaticField(SpeechPlugin.class, "speechController");
        controller.onBeginningOfSpeech();
        shadowOf(recognizer).triggerOnEndOfSpeech();
        // The error reaches Error as the word "Error", not as the error code.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        shadowOf(recognizer).triggerOnResults(results);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>());
        // An empty result list adds no Results entry; only the first, non-empty delivery shows in
        // events.
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        // Results are joined with commas in recognizer order, so "hello" and "yellow" give
        // "hello,yellow".
        assertEquals(Arrays.asList("ReadyForSpeech", "BeginningOfSpeech", "EndOfSpeech", "Error", "Results hello,yellow"), events);

        SpeechPlugin.removeSpeechRecognizerListener();
        // removeSpeechRecognizerListener does not destroy the recognizer; destroySpeechController
        // does.
        assertFalse(shadowOf(recognizer).isDestroyed());
        SpeechPlugin.destroySpeechController();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }
}
