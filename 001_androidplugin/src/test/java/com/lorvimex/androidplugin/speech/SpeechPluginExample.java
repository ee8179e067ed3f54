/*
 * Runs SpeechPlugin end to end under Robolectric, with the recognizer's callbacks fired by hand.
 * The listener is set before startListening. The recognizer that startListening makes is then
 * fetched from the shadow and driven through ready, end of speech and results. The main looper is
 * idled so queued work reaches the listener before teardown.
 */
package com.lorvimex.androidplugin.speech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays Unity's part for SpeechPlugin: sets the current activity, builds the plug-in, calls its
 * static methods and prints what reaches ISpeech. The device's recognizer hears "hello".
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechPluginExample {

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new SpeechPlugin();
        SpeechPlugin.SetDebug(0);
        // Prints false here, as no activity in this test answers the recognize-speech intent.
        System.out.println("checkSpeechRecognizer: " + SpeechPlugin.checkSpeechRecognizer());
        SpeechPlugin.setSpeechEventListener(new ISpeech() {
            public void ReadyForSpeech(String parameter) { System.out.println("ISpeech " + parameter); }
            public void BeginningOfSpeech(String parameter) { System.out.println("ISpeech " + parameter); }
            public void EndOfSpeech(String parameter) { System.out.println("ISpeech " + parameter); }
            public void Error(String parameter) { System.out.println("ISpeech " + parameter); }
            public void Results(String parameter) { System.out.println("ISpeech Results " + parameter); }
        });
        // 2 is the most results to ask the recognizer for; it goes out to the recognizer as
        // EXTRA_MAX_RESULTS.
        SpeechPlugin.startListening(2);

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the listener leaves the recognizer alive; only destroySpeechController destroys
        // it.
        SpeechPlugin.removeSpeechRecognizerListener();
        SpeechPlugin.destroySpeechController();
    }
}
