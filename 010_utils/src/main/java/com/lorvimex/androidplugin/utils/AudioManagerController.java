/*
 * Raises, lowers, sets, mutes and unmutes the music stream through the activity's AudioManager,
 * which is fetched once in the constructor. Step changes use adjustStreamVolume. Changes by a
 * value read the current volume, add or subtract the value, and write the clamped result with
 * setStreamVolume.
 */
package com.lorvimex.androidplugin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Volume of the music stream, in the stream's own steps.
 */
@SuppressLint("NewApi")
public class AudioManagerController {

    private AudioManager audioManager;

    public AudioManagerController(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void increaseMusicVolume() {
        // With flags set to 0, no volume panel is shown.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public void decreaseMusicVolume() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    // The new volume is kept within 0 and the stream's maximum.
    public void increaseMusicVolumeByValue(int val) {
        setMusicVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + val);
    }

    public void decreaseMusicVolumeByValue(int val) {
        setMusicVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - val);
    }

    private void setMusicVolume(int volume) {
        // With a maximum of 15 and a volume of 13, adding 5 writes 15; with a volume of 2,
        // subtracting 5 writes 0.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
    }

    public void muteMusicStreamVolume() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
    }

    public void unMuteMusicStreamVolume() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
    }
}
