/*
 * Runs the image plug-in from start to finish under Robolectric, with no device. A fake media
 * provider answers the plug-in's queries, and a plain activity stands in as Unity's current
 * activity. Each picker request the plug-in starts is taken from the activity's shadow and
 * answered by hand through receiveResult. The plug-in then reports through the listener, which
 * prints each call it gets.
 */
package com.lorvimex.androidplugin.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Unity's part for ImagePlugin: sets the current activity, builds the plug-in, calls its
 * static methods and prints the answers. The device's picker (the host's part) answers with its
 * second image, then with a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePluginExample {

    @Test
    public void run() {
        // Registers the test's fake provider under the media authority, so that a picked content
        // URI resolves to one of its rows.
        Robolectric.setupContentProvider(ImagePluginTest.MediaProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new ImagePlugin();
        ImagePlugin.init();
        ImagePlugin.setImagePickerCallbackListener(new IImageCallback() {
            public void GetImageComplete(String filePath) { System.out.println("GetImageComplete " + filePath); }
            public void GetImagesComplete(String filePath) { System.out.println("GetImagesComplete " + filePath); }
            public void GetImageCancel() { System.out.println("GetImageCancel"); }
            public void GetImageFail() { System.out.println("GetImageFail"); }
            public void GetImageCropComplete(String filePath) { System.out.println("GetImageCropComplete " + filePath); }
            public void GetImageCropFail() { System.out.println("GetImageCropFail"); }
        });
        // Runs everything that setup queued on the main looper before the first request is made.
        shadowOf(Looper.getMainLooper()).idle();

        ImagePlugin.getImage();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("picker started: " + pick.intent);
        // An id of 2 selects the provider row whose path is /sdcard/DCIM/photo2.jpg, and that path
        // is what GetImageComplete prints.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2")));

        ImagePlugin.getImage();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
    }
}
