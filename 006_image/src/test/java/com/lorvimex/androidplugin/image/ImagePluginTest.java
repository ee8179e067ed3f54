/*
 * Checks the image plug-in's three flows against a fake media store: a single pick, a multi-pick
 * in the plug-in's own grid activity, and a pick followed by a crop. Each test starts a flow
 * through the static API and takes the request it started from the shadow of the host activity. It
 * answers that request with a result code and an intent, then reads the callback calls that the
 * listener recorded in answers. Requests are answered in the order they were started, so a flow
 * with two steps, such as crop, needs two answers.
 */
package com.lorvimex.androidplugin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {

    /** The device's media store: three images, newest first. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            // The last path segment chooses the rows. "media", the end of the collection URI,
            // gives all three rows. A number from 1 to 3 gives that one row. Anything else, such
            // as "9", gives an empty cursor.
            String id = uri.getLastPathSegment();
            for (int i = 1; i <= 3; i++) {
                if (id.equals("media") || id.equals(String.valueOf(i))) {
                    // Row i holds the path /sdcard/DCIM/photo<i>.jpg and the id i, and the tests
                    // expect these paths in the callbacks.
                    cursor.addRow(new Object[] {"/sdcard/DCIM/photo" + i + ".jpg", i});
                }
            }
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Activity activity;
    /**
     * Holds the callback calls as text, in the order they arrive. JUnit builds a new instance for
     * each test, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new ImagePlugin();
        ImagePlugin.SetDebug(0);
        ImagePlugin.init();
        ImagePlugin.setImagePickerCallbackListener(new IImageCallback() {
            public void GetImageComplete(String filePath) { answers.add("GetImageComplete " + filePath); }
            public void GetImagesComplete(String filePath) { answers.add("GetImagesComplete " + filePath); }
            public void GetImageCancel() { answers.add("GetImageCancel"); }
            public void GetImageFail() { answers.add("GetImageFail"); }
            public void GetImageCropComplete(String filePath) { answers.add("GetImageCropComplete " + filePath); }
            public void GetImageCropFail() { answers.add("GetImageCropFail"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity that the plug-in started last, as the host would. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the request that has waited longest, so the answers must follow the order in which
        // the plug-in started activities.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    /**
     * Builds what a picker returns for one image: the collection URI with the id appended, so
     * picked("2") resolves to photo2.jpg.
     */
    private static Intent picked(String id) {
        return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
    }

    @Test
    public void getImageAnswersWithThePathCancelOrFail() {
        ImagePlugin.getImage();
        Intent pick = answer(Activity.RESULT_OK, picked("2"));
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ImagePlugin.getImage();
        answer(Activity.RESULT_CANCELED, null);
        ImagePlugin.getImage();
        // Id 9 has no row, so no path can be resolved and the expected answer is GetImageFail.
        answer(Activity.RESULT_OK, picked("9"));
        ImagePlugin.getImage();
        // A result that carries no data URI is also expected to end in GetImageFail, not in a
        // cancel.
        answer(Activity.RESULT_OK, new Intent());

        assertEquals("[GetImageComplete /sdcard/DCIM/photo2.jpg, GetImageCancel, GetImageFail, GetImageFail]",
                answers.toString());
    }

    @Test
    public void getImagesReturnsTheTickedImagesInListOrder() {
        // Ticking positions 2 and then 0 still gives photo1 before photo3, joined by a comma,
        // because the answer follows list order and not tick order.
        assertEquals("[GetImagesComplete /sdcard/DCIM/photo1.jpg,/sdcard/DCIM/photo3.jpg]", pickInGrid(2, 0).toString());
    }

    /** Opens the grid through the plug-in, ticks the given positions, presses done and hands the answer back. */
    private List<String> pickInGrid(int... positions) {
        ImagePlugin.getImages();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageCustomActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric records started activities without launching them, so the grid is built here
        // from the plug-in's own request intent.
        ImageCustomActivity grid = Robolectric.buildActivity(ImageCustomActivity.class, request.intent).setup().get();
        int id = grid.getResources().getIdentifier("gridview", "id", grid.getPackageName());
        GridView gridView = grid.findViewById(id);
        // Lets the grid's adapter lay out its children before they are counted; the three children
        // match the provider's three rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, gridView.getChildCount());
        int imageId = grid.getResources().getIdentifier("imageView1", "id", grid.getPackageName());
        assertTrue(gridView.getChildAt(0).findViewById(imageId) instanceof ImageView);
        int checkId = grid.getResources().getIdentifier("checkBox1", "id", grid.getPackageName());
        for (int position : positions) {
            ((CheckBox) gridView.getChildAt(position).findViewById(checkId)).performClick();
        }
        grid.findViewById(grid.getResources().getIdentifier("doneSelectImages", "id", grid.getPackageName())).performClick();

        assertTrue(grid.isFinishing());
        ShadowActivity shadowGrid = shadowOf(grid);
        // The grid finished with a result, but nothing delivers it on its own, so its result code
        // and intent are handed to the host activity here.
        shadowOf(activity).receiveResult(request.intent, shadowGrid.getResultCode(), shadowGrid.getResultIntent());
        return answers;
    }

    @Test
    public void getImageCropCropsThePickedImageToTheDestination() throws IOException {
        String dest = new File(activity.getCacheDir(), "crop.jpg").getAbsolutePath();
        // Asks for a 128 by 64 crop written to dest; the first request is the picker, and it is
        // answered with image 1.
        ImagePlugin.getImageCrop(dest, 128, 64);
        answer(Activity.RESULT_OK, picked("1"));

        // After the pick, the plug-in starts a second request, the crop. It carries the picked
        // URI, the size as outputX and outputY, and dest as EXTRA_OUTPUT.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked("1").getData(), crop.intent.getData());
        assertEquals(128, crop.intent.getIntExtra("outputX", 0));
        assertEquals(64, crop.intent.getIntExtra("outputY", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(dest, output.getPath());
        // Writes two bytes at the output path so that a file is there when the crop result
        // arrives.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8});
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        String failedDest = new File(activity.getCacheDir(), "never.jpg").getAbsolutePath();
        ImagePlugin.getImageCrop(failedDest, 128, 64);
        answer(Activity.RESULT_OK, picked("1"));
        // This answer goes to the crop request and cancels it, so the second round ends in
        // GetImageCropFail and nothing is written to never.jpg.
        answer(Activity.RESULT_CANCELED, null);

        assertEquals("[GetImageCropComplete " + dest + ", GetImageCropFail]", answers.toString());
    }
}
