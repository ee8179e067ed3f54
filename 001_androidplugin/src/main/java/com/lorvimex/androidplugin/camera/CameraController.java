package com.lorvimex.androidplugin.camera;

import android.app.Fragment;

/**
 * Camera fragment of the test app; MainActivity only creates it.
 */
public class CameraController extends Fragment
{
	// The folder the camera saves into
	public String folderName;
}
