/*
 * Checks that SpeechRecognitionTest speaks what it hears, with Robolectric standing in for the
 * text-to-speech engine and the recognizer. The package manager is given an activity for
 * ACTION_INSTALL_TTS_DATA before the class is built. Next the main looper is idled and the
 * engine's init listener is called with SUCCESS. Only then does listening start and results get
 * fired.
 */
package com.lorvimex.androidplugin.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTestTest {

    @Test
    public void aRecognisedPhraseIsSpoken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.example.tts";
        installer.activityInfo.name = "com.example.tts.Install";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);

        SpeechRecognitionTest speechTest = new SpeechRecognitionTest(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The engine the class created is the last TextToSpeech instance the shadow saw.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        speechTest.startListening();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // startListening with no argument asks for 5 results.
        assertEquals(5, shadowOf(recognizer).getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        shadowOf(recognizer).triggerOnResults(results);
        // Runs anything the results callback queued on the main looper before the spoken text is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first result, "hello", is spoken, not "yellow".
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
    }
}
