/*
 * Wraps the system vibrator for one-shot vibration, patterned vibration and cancelling, and keeps
 * a flag that callers can read.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * isVibrating is set by vibrate and vibratePattern, and cleared only by stopVibrate.
 */
@SuppressWarnings("deprecation")
public class VibratorController
{
	public boolean isVibrating = false;
	private Vibrator vibrator;

	public VibratorController(Activity activity)
	{
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrate(long milliseconds)
	{
		vibrator.vibrate(milliseconds);
		isVibrating = true;
	}

	// The pattern alternates off and on durations in ms, and plays once.
	public void vibratePattern(long[] pattern)
	{
		// Example: {0, 200, 100, 300} starts at once, vibrates 200 ms, pauses 100 ms, then
		// vibrates 300 ms.
		vibrator.vibrate(pattern, -1);
		isVibrating = true;
	}

	public void stopVibrate()
	{
		vibrator.cancel();
		isVibrating = false;
	}
}
