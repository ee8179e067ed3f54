/*
 * Tests FlashlightPlugin's static calls end to end. setUp points UnityPlayer at a fresh activity
 * and initialises the plug-in, addCamera registers simulated cameras with chosen flash modes, and
 * heldCamera reads back the camera that the Flashlight fragment keeps.
 */
package com.lorvimex.androidplugin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class FlashlightPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new FlashlightPlugin();
        FlashlightPlugin.SetDebug(0);
        FlashlightPlugin.init();
        // Lets init's main-thread work finish so the fragment can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a camera whose flash modes are flashModes (none when empty). */
    private static void addCamera(int cameraId, String... flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Facing is set but plays no part in which camera is chosen; only the flash modes do.
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(cameraId, info);
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(flashModes);
        camera.setParameters(parameters);
        camera.release();
    }

    /**
     * The tag must match the one the plug-in attaches the fragment under; the field read is
     * Flashlight's camera, which is null before a torch is found and after release.
     */
    private Camera heldCamera() {
        Flashlight flashlight = (Flashlight) activity.getFragmentManager().findFragmentByTag("flashlightController");
        return ReflectionHelpers.getField(flashlight, "camera");
    }

    @Test
    public void torchOfTheFirstCameraWithAFlashGoesOnOffAndIsReleased() {
        // Camera 0 has no flash modes and camera 1 has a torch, so the search opens 0, releases it
        // and keeps 1.
        addCamera(0);
        addCamera(1, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);

        FlashlightPlugin.setFlashlightOn();
        Camera camera = heldCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        FlashlightPlugin.setFlashlightOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        FlashlightPlugin.setFlashlightOn();
        // Releasing with the torch on is expected to turn it off first, then release the camera
        // and clear the field.
        FlashlightPlugin.releaseFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(heldCamera());
    }

    @Test
    public void aCameraWithoutFlashIsLeftAlone() {
        addCamera(0);

        FlashlightPlugin.setFlashlightOn();
        FlashlightPlugin.setFlashlightOff();
        FlashlightPlugin.releaseFlashlight();
        assertNull(heldCamera());
    }
}
