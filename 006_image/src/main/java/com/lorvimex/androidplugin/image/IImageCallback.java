/*
 * Declares result notifications for image requests: a file path on success, or argument-less
 * cancel and failure signals.
 */
package com.lorvimex.androidplugin.image;

public interface IImageCallback {
	public void GetImageComplete (String filePath);
	public void GetImagesComplete(String filePath);
	public void GetImageCancel ();
	public void GetImageFail();
	
	public void GetImageCropComplete (String filePath);
	public void GetImageCropFail();
}
