/*
 * Wires speech recognition to text-to-speech. The constructor attaches a TextToSpeechController
 * fragment and starts its engine, then sets up a SpeechController with this object as its
 * listener. When recognition reports results, the first comma-separated entry is spoken back, and
 * every other recognizer event is ignored.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.Utils;

public class SpeechRecognitionTest implements ISpeech
{
    private Activity activity;
    private Utils utils;
    private SpeechController speechController;
    private TextToSpeechController textToSpeechController;

    public SpeechRecognitionTest(Activity activity)
    {
        this.activity = activity;
        utils = new Utils(this.activity);

        FragmentManager fm = this.activity.getFragmentManager();
        // Text to speech
        textToSpeechController = new TextToSpeechController();
        // Added at once, so the engine can start with the activity (null takes
        // "com.google.android.tts").
        fm.beginTransaction().add(textToSpeechController,"textToSpeechController").commit();
        // commit only schedules the add; executing pending transactions attaches the fragment now,
        // so getActivity() is non-null when startTTSEngine builds the engine.
        fm.executePendingTransactions();
        textToSpeechController.startTTSEngine(null);

        //Enable Speech
        speechController = new SpeechController(this.activity);
        speechController.init();
        speechController.setSpeechEventListener(this);
    }

    public void startListeningNoBeep()
    {
    }

    public void startListening()
    {
        speechController.startListening(5,true);
    }

    public void getAvailableLocale()
    {
        if(textToSpeechController.checkTTSActivity())
        {
            textToSpeechController.getAvailableLocale();
        }
    }

    public void setVolume()
    {
        utils.increaseMusicVolumeByValue(50);
    }

    @Override
    public void ReadyForSpeech(String val)
    {
    }

    @Override
    public void BeginningOfSpeech(String val)
    {
    }

    @Override
    public void EndOfSpeech(String val)
    {

    }

    @Override
    public void Error(String val)
    {

    }

    @Override
    public void Results(String val)
    {
        if(textToSpeechController != null && textToSpeechController.checkTTSActivity())
        {
            // Example: "hello,hallo" speaks "hello" with the utterance id "textToSpeechTest"; a
            // string with no comma is spoken whole.
            String[] words = val.split(",");
            textToSpeechController.speak(words[0],"textToSpeechTest");
        }
    }

    public void PartialResults(String val)
    {
    }

    public void ShowExtraSupportedLanguage(String val)
    {

    }

}
