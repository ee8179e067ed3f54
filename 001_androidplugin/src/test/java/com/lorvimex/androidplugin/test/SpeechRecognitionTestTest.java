package com.lorvimex.androidplugin.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.tts.TTSCallback;
import com.lorvimex.androidplugin.tts.TextToSpeechController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTestTest {

    @Test
    public void aRecognisedPhraseIsSpokenAndLocalesAndVolumeWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.example.tts";
        installer.activityInfo.name = "com.example.tts.Install";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);

        SpeechRecognitionTest speechTest = new SpeechRecognitionTest(activity);
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        speechTest.startListening();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(5, shadowOf(recognizer).getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", shadowOf(tts).getLastSpokenText());

        final List<String> countries = new ArrayList<>();
        TextToSpeechController controller = (TextToSpeechController)
                activity.getFragmentManager().findFragmentByTag("textToSpeechController");
        controller.setTextToSpeechCallbackListener(new TTSCallback() {
            public void Init(int status) { }
            public void onStartSpeech(String utteranceId) { }
            public void onErrorSpeech(String utteranceId) { }
            public void onDoneSpeech(String utteranceId) { }
            public void onGetLocaleCountry(String localeCountry) { countries.add(localeCountry); }
            public void onSetLocale(int status) { }
        });
        speechTest.getAvailableLocale();
        assertEquals(1, countries.size());
        assertEquals(true, ("," + countries.get(0) + ",").contains(",US,"));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        speechTest.setVolume();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
