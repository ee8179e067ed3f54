/*
 * Only stores the activity passed to its constructor; it holds no other state and does nothing
 * else.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;

/**
 * Internet checker of the test app; MainActivity only creates it.
 */
public class InternetChecker
{
	private Activity activity;

	public InternetChecker(Activity activity)
	{
		this.activity = activity;
	}
}
