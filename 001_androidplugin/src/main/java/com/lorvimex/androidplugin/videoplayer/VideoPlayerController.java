/*
 * Looks up a raw video resource by name, hands it to whatever app views video, and remembers the
 * last name started so that pause and resume can carry it through a saved-state Bundle.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Plays the app's raw videos in the device's video player.
 */
public class VideoPlayerController
{
	public static final String TAG = "VideoPlayerController";
	private static final String VIDEO_NAME_KEY = "videoplayer-video-name";

	private Activity activity;
	private String videoName;

	public VideoPlayerController(Activity activity)
	{
		this.activity = activity;
	}

	// name is a raw resource of the app, without its extension, such as "kitkat".
	public void startVideoPlayerIntent(String name)
	{
		int videoId = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
		// getIdentifier returns 0 when no raw resource has that name, and videoName is then left
		// as it was.
		if (videoId == 0)
		{
			Log.e(TAG, "no raw video " + name);
			return;
		}
		videoName = name;
		Uri video = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoId);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(video, "video/*");
		activity.startActivity(intent);
	}

	// Saves the name of the video last started.
	public void pause(Bundle outState)
	{
		// Stores null when no video has been started yet.
		outState.putString(VIDEO_NAME_KEY, videoName);
	}

	public void resume(Bundle savedInstanceState)
	{
		videoName = savedInstanceState.getString(VIDEO_NAME_KEY);
	}
}
