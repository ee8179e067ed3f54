/*
 * Holds only the static activity field.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player, which hosts the plug-ins in a game: only the one member the
 * plug-ins read. Whoever plays Unity's part (an example or a test) sets the activity.
 */
public class UnityPlayer
{
	public static Activity currentActivity;
}
