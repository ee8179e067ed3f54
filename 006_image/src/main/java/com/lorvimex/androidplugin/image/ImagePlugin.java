/*
 * Exposes image picking as static calls for a Unity host. The constructor captures
 * UnityPlayer.currentActivity, and each static method posts its work to that activity's UI thread.
 * The calls are meant to come in order: construct once, then init to create and add the
 * ImageController fragment, then register the callback, then request images or a crop. Every
 * request is forwarded to that fragment, and isDebug decides whether a toast confirms each step.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ImagePlugin {
	private static Activity activity;
	private static ImageController imageController;
	/**
	 * Defaults to true, so confirmation toasts appear until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;

	public ImagePlugin () {
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Only 0 disables debugging; any other value enables it and is echoed in the toast.
	 */
	public static void SetDebug (final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run () {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[ImagePlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void init() {
		activity.runOnUiThread(new Runnable() {
			public void run () {
				imageController = new ImageController();
				FragmentManager fm = activity.getFragmentManager();
				// commit schedules the fragment add, tagged "imageController", rather than
				// attaching it immediately.
				fm.beginTransaction().add(imageController, "imageController").commit();
				if (isDebug) {
					Toast.makeText(activity, "[ImagePlugin] Init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runnables run on the UI thread in posting order, so when this follows init, imageController
	 * is already assigned. Called before init, the field is still null.
	 */
	public static void setImagePickerCallbackListener(final IImageCallback iImageCallback){
		activity.runOnUiThread(new Runnable() {
			public void run () {
				imageController.setImagePickerCallbackListener(iImageCallback);
				if (isDebug) {
					Toast.makeText(activity, "[ImagePlugin] setImagePickerCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void getImage() {
		activity.runOnUiThread(new Runnable() {
			public void run () {
				imageController.getImage();
				if (isDebug) {
					Toast.makeText(activity, "[ImagePlugin] getImage", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void getImages() {
		activity.runOnUiThread(new Runnable() {
			public void run () {
				imageController.getImages();
				if (isDebug) {
					Toast.makeText(activity, "[ImagePlugin] getImages", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	

	/**
	 * The destination path and the crop width and height go to the controller unchanged.
	 */
	public static void getImageCrop(final String cropImageDestinationPath, final int width, final int height) {
		activity.runOnUiThread(new Runnable() {
			public void run () {
				imageController.getImageCrop(cropImageDestinationPath, width, height);
				if (isDebug) {
					Toast.makeText(activity, "[ImagePlugin] GetImageCrop", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	
}
