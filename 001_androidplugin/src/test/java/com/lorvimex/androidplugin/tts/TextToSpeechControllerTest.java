/*
 * Tests TextToSpeechController under Robolectric. setUp attaches the controller to an activity as
 * a fragment and sets a TTSCallback that logs every callback into events as a short string, so
 * assertions compare those strings in order. startEngine starts the engine, idles the main looper
 * and fetches the shadowed TextToSpeech. Index 0 of events then holds the Init entry, which the
 * other tests count from.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechControllerTest {

    private TextToSpeechController controller;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new TextToSpeechController();
        // commitNow attaches the fragment right away, so the controller is part of the activity
        // before any test calls it.
        activity.getFragmentManager().beginTransaction().add(controller, "textToSpeechController").commitNow();
        controller.setTextToSpeechCallbackListener(new TTSCallback() {
            public void Init(int status) { events.add("Init " + status); }
            public void onStartSpeech(String utteranceId) { events.add("start " + utteranceId); }
            public void onErrorSpeech(String utteranceId) { events.add("error " + utteranceId); }
            public void onDoneSpeech(String utteranceId) { events.add("done " + utteranceId); }
            public void onGetLocaleCountry(String localeCountry) { events.add("countries " + localeCountry); }
            public void onSetLocale(int status) { events.add("locale " + status); }
        });
    }

    private TextToSpeech startEngine() {
        controller.startTTSEngine(null);
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // If Init already arrived while idling, onInit is not called a second time, so no test
        // sees two Init entries.
        if (events.isEmpty()) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return tts;
    }

    @Test
    public void engineStartsSpeaksAndReportsTheUtterance() {
        TextToSpeech tts = startEngine();
        assertEquals("Init 1", events.get(0));

        controller.speak("hello", "greeting");
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        // speak replaces anything queued instead of adding to it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        shadowOf(tts).getUtteranceProgressListener().onStart("greeting");
        shadowOf(tts).getUtteranceProgressListener().onDone("greeting");
        shadowOf(tts).getUtteranceProgressListener().onError("greeting");
        // Each progress callback is passed on with its utterance id, in the order it came.
        assertEquals("[Init 1, start greeting, done greeting, error greeting]", events.toString());

        assertFalse(controller.isSpeaking());
        controller.stop();
        assertTrue(shadowOf(tts).isStopped());
        controller.Shutdown();
        assertTrue(shadowOf(tts).isShutdown());
        // Clearing the last text first means a null afterwards proves the second speak never
        // reached the shut-down engine.
        shadowOf(tts).clearLastSpokenText();
        controller.speak("again", "second");
        assertNull("no engine after Shutdown", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void pitchAndSpeechRateAreClamped() {
        TextToSpeech tts = startEngine();
        // Pitch and rate land in the engine's private mParams bundle as whole percentages, so the
        // test reads them from there.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");

        // Values are scaled by 100 and held between 10 and 200: 3.5 gives 350, cut to 200; -1
        // gives 10; 1.5 gives 150.
        controller.setPitch(3.5f);
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        controller.setPitch(-1f);
        assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        controller.setSpeechRate(3.5f);
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        controller.setSpeechRate(-1f);
        assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        controller.setSpeechRate(1.5f);
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void localesAreListedAndSet() {
        controller.getAvailableLocale();
        // Before the engine exists, the country list is empty and setLocale reports 0.
        assertEquals("countries before the engine is ready", "countries ", events.get(0));
        controller.setLocale(1);
        assertEquals("no engine", "locale 0", events.get(1));
        events.clear();

        TextToSpeech tts = startEngine();
        controller.getAvailableLocale();
        // Index 1 is used because index 0 holds Init.
        String countries = events.get(1).substring("countries ".length());
        // Wrapping the list in commas makes GB match a whole entry of the comma-separated list,
        // not part of a longer code.
        assertTrue(countries, ("," + countries + ",").contains(",GB,"));

        // Marks each available GB locale as supported by the shadow engine, so setting it can
        // succeed.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equals("GB")) {
                ShadowTextToSpeech.addLanguageAvailability(locale);
            }
        }
        controller.setLocaleByCountry("GB");
        assertEquals("locale 1", events.get(2));
        assertEquals("GB", shadowOf(tts).getCurrentLanguage().getCountry());
        controller.setLocale(12);
        assertEquals("Japan is not available", "locale 0", events.get(3));
        controller.setLocale(1);
        assertEquals("locale 1", events.get(4));
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        // An unknown country also reports 0 and leaves the language at Locale.UK.
        controller.setLocaleByCountry("QQ");
        assertEquals("no such country", "locale 0", events.get(5));
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
    }
}
