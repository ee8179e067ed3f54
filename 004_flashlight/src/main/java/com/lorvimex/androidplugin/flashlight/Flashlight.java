/*
 * setFlashlightOn and setFlashlightOff only change the flash mode and preview of the held camera.
 * stopCamera is the only path that gives the camera back, so it stays held between on and off.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Fragment;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Headless fragment that drives the torch of the first camera that has one. The camera is opened
 * on the first setFlashlightOn and held until stopCamera releases it.
 */
@SuppressWarnings("deprecation")
public class Flashlight extends Fragment
{
	public static final String TAG = "Flashlight";

	private Camera camera;

	public void setFlashlightOn()
	{
		if (camera == null)
			camera = openCameraWithFlash();
		// When no camera has a torch the field stays null, so each later call searches again.
		if (camera == null)
		{
			Log.d(TAG, "no camera with a flash");
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		camera.startPreview();
	}

	public void setFlashlightOff()
	{
		// Before any successful on, off does nothing.
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		camera.stopPreview();
	}

	// Turns the torch off and lets other apps have the camera.
	public void stopCamera()
	{
		// Runs before release, while the field is still set, so the torch is off when the camera
		// is given back.
		setFlashlightOff();
		if (camera != null)
		{
			camera.release();
			camera = null;
		}
	}

	// Opens the cameras in turn and keeps the first whose flash has a torch mode, or gives null.
	private Camera openCameraWithFlash()
	{
		for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++)
		{
			Camera candidate;
			try
			{
				candidate = Camera.open(cameraId);
			}
			catch (RuntimeException e)
			{
				Log.e(TAG, "camera " + cameraId + " could not be opened", e);
				continue;
			}
			// Android gives null here for a camera without a flash.
			List<String> flashModes = candidate.getParameters().getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
				return candidate;
			candidate.release();
		}
		return null;
	}
}
