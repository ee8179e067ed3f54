/*
 * Runs the three image flows for the plug-in: one system-picked image, several from
 * ImageCustomActivity, and a pick followed by a crop. Each flow starts an activity with its own
 * request code, and onActivityResult routes the answer by that code to the callback. The crop flow
 * takes two round trips: the pick result starts the cropper, and the cropper's result is checked
 * against the destination file stored by getImageCrop.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Headless fragment that starts the image pickers and the cropper for ImagePlugin, and answers
 * through the IImageCallback. It must be attached before any picker is started.
 */
public class ImageController extends Fragment {
	public static final String TAG = "ImageController";

	/**
	 * Distinct codes are what onActivityResult uses to tell the flows apart.
	 */
	private static final int REQUEST_GET_IMAGE = 1201;
	private static final int REQUEST_GET_IMAGES = 1202;
	private static final int REQUEST_PICK_FOR_CROP = 1203;
	private static final int REQUEST_CROP = 1204;

	private IImageCallback iImageCallback;
	/**
	 * Set by getImageCrop and read twice later, by startCrop and when the crop answers, so a
	 * second getImageCrop before the first ends overwrites them.
	 */
	private String cropImageDestinationPath;
	private int cropWidth;
	private int cropHeight;

	public void setImagePickerCallbackListener(IImageCallback iImageCallback) {
		this.iImageCallback = iImageCallback;
	}

	// The system picker for one image
	public void getImage() {
		startActivityForResult(pickImageIntent(), REQUEST_GET_IMAGE);
	}

	// The grid of ImageCustomActivity, for several images
	public void getImages() {
		startActivityForResult(new Intent(getActivity(), ImageCustomActivity.class), REQUEST_GET_IMAGES);
	}

	// Picks one image, then has the cropper write it to cropImageDestinationPath at width x height.
	public void getImageCrop(String cropImageDestinationPath, int width, int height) {
		this.cropImageDestinationPath = cropImageDestinationPath;
		cropWidth = width;
		cropHeight = height;
		startActivityForResult(pickImageIntent(), REQUEST_PICK_FOR_CROP);
	}

	private Intent pickImageIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	private void startCrop(Uri image) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(image, "image/*");
		cropIntent.putExtra("crop", "true");
		// Aspect and output both use the requested size, so 300 by 200 asks for a 3:2 crop scaled
		// to 300x200.
		cropIntent.putExtra("aspectX", cropWidth);
		cropIntent.putExtra("aspectY", cropHeight);
		cropIntent.putExtra("outputX", cropWidth);
		cropIntent.putExtra("outputY", cropHeight);
		cropIntent.putExtra("scale", true);
		// No bitmap comes back in the intent; instead the cropper is asked to write a JPEG to the
		// destination file.
		cropIntent.putExtra("return-data", false);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropImageDestinationPath)));
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(cropIntent, REQUEST_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a listener every result is only logged and dropped, including a pick meant to
		// start a crop.
		if (iImageCallback == null) {
			Log.d(TAG, "no listener for request " + requestCode);
			return;
		}

		switch (requestCode) {
			case REQUEST_GET_IMAGE: {
				// Any result other than OK, including a cancelled picker, is reported as a cancel.
				if (resultCode != Activity.RESULT_OK) {
					iImageCallback.GetImageCancel();
					break;
				}
				String path = getFilePath(data);
				if (path == null) {
					iImageCallback.GetImageFail();
				} else {
					iImageCallback.GetImageComplete(path);
				}
				break;
			}
			case REQUEST_GET_IMAGES: {
				if (resultCode != Activity.RESULT_OK) {
					iImageCallback.GetImageCancel();
				} else {
					// The paths extra is passed on as one unparsed string.
					iImageCallback.GetImagesComplete(data.getStringExtra("paths"));
				}
				break;
			}
			case REQUEST_PICK_FOR_CROP: {
				if (resultCode != Activity.RESULT_OK) {
					iImageCallback.GetImageCancel();
				} else if (data == null || data.getData() == null) {
					iImageCallback.GetImageCropFail();
				} else {
					startCrop(data.getData());
				}
				break;
			}
			case REQUEST_CROP: {
				// The cropper writes the file itself; only a file at the destination counts.
				if (resultCode == Activity.RESULT_OK && new File(cropImageDestinationPath).isFile()) {
					iImageCallback.GetImageCropComplete(cropImageDestinationPath);
				} else {
					iImageCallback.GetImageCropFail();
				}
				break;
			}
			default:
				break;
		}
	}

	// The file path of the picked image, or null when the answer holds none.
	private String getFilePath(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// A file URI already carries the path; other URIs are queried for the MediaStore data
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// getColumnIndexOrThrow throws when the provider lacks that column.
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}
}
