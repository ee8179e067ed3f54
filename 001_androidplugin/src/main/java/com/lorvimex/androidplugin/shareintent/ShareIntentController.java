/*
 * Sends an image or a link through Intent.ACTION_SEND, always behind the system chooser titled
 * with the subject, so the user picks the receiving app every time.
 */
package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

////////////////////////////////////////////////
//
// Shares content through the system's chooser
//
////////////////////////////////////////////////

public class ShareIntentController 
{
	private Activity activity;
	
	public ShareIntentController(Activity activity)
	{
		this.activity = activity;
	}
	
	// Shares the image file at path, with the subject and text beside it.
	public void shareImage(String subject, String subjectContent, String path)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, subjectContent);
		// The image is passed as a file-scheme URI built straight from the path.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, subject));
	}
	
	// Shares the url as text, after subjectContent.
	public void shareURL(String subject, String subjectContent, String url)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Example: subjectContent "Try this" and url u give the text "Try this u"; an empty
		// subjectContent leaves a leading space.
		intent.putExtra(Intent.EXTRA_TEXT, subjectContent + " " + url);
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
