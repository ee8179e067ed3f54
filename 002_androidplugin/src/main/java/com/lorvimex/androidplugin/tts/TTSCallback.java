/*
 * Callbacks through which the text-to-speech controller reports engine start, each utterance's
 * start, error and end, and locale queries and changes back to Unity.
 */
package com.lorvimex.androidplugin.tts;

/**
 * Events of TextToSpeechController, for its caller (Unity).
 */
public interface TTSCallback
{
    // 1 when the engine started, 0 when it failed
    public void Init(int status);
    public void onStartSpeech(String utteranceId);
    public void onErrorSpeech(String utteranceId);
    public void onDoneSpeech(String utteranceId);
    public void onGetLocaleCountry(String localeCountry);
    public void onSetLocale(int status);
}
