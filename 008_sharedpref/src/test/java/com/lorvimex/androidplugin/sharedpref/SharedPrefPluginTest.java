/*
 * Checks the shared-preferences plug-in in three ways. Values saved under a file name load back
 * and absent keys give defaults. The controller fragment removes one key or clears a whole file.
 * And init without storage permission still works without starting any activity. setUp builds the
 * plug-in but leaves init to each test, so that the grant, or its absence, comes first.
 */
package com.lorvimex.androidplugin.sharedpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new SharedPrefPlugin();
    }

    private void initWithStorage() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPrefPlugin.init();
        // Runs the fragment work that init queued, so the controller can be found by its tag
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedValuesLoadBackAndAbsentKeysGiveDefaults() {
        initWithStorage();
        SharedPrefPlugin.saveString("game", "name", "unity");
        SharedPrefPlugin.saveInt("game", "level", 7);
        // Duplicates collapse: [b, a, b] loads back as two entries in no fixed order, which is why
        // the list is sorted before comparing.
        SharedPrefPlugin.saveArrayString("game", "items", new ArrayList<>(Arrays.asList("b", "a", "b")));

        assertEquals("unity", SharedPrefPlugin.loadString("game", "name"));
        assertEquals(7, SharedPrefPlugin.loadInt("game", "level"));
        ArrayList<String> items = SharedPrefPlugin.loadArrayString("game", "items");
        Collections.sort(items);
        assertEquals(Arrays.asList("a", "b"), items);

        // Keys that were never saved give defaults: "" for strings, 0 for ints and null for lists.
        assertEquals("", SharedPrefPlugin.loadString("game", "missing"));
        assertEquals(0, SharedPrefPlugin.loadInt("game", "missing"));
        assertNull(SharedPrefPlugin.loadArrayString("game", "missing"));
    }

    @Test
    public void removeDropsOneKeyAndClearDropsTheRest() {
        initWithStorage();
        SharedPrefPlugin.saveString("game", "name", "unity");
        SharedPrefPlugin.saveInt("game", "level", 7);
        // Remove and clear are reached through the fragment the plug-in added under this tag.
        SharedPrefController controller = (SharedPrefController)
                activity.getFragmentManager().findFragmentByTag("sharedPrefController");

        controller.removeSharedPrefValue("game", "name");
        assertEquals("", SharedPrefPlugin.loadString("game", "name"));
        assertEquals(7, SharedPrefPlugin.loadInt("game", "level"));

        // Clearing "game" drops the level key as well.
        controller.clearAllSharedPrefValue("game");
        assertEquals(0, SharedPrefPlugin.loadInt("game", "level"));
    }

    @Test
    public void withoutStoragePermissionValuesAreStoredAndNothingIsAsked() {
        SharedPrefPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPrefPlugin.saveString("game", "name", "unity");
        assertEquals("unity", SharedPrefPlugin.loadString("game", "name"));
        // Null means the plug-in started no activity to ask for storage.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }
}
