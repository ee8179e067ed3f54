/*
 * Runs the plug-in's init, on, off and release in order on one simulated camera, and prints the
 * flash mode after on and off instead of asserting it.
 */
package com.lorvimex.androidplugin.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Plays Unity's part for FlashlightPlugin: sets the current activity, builds the plug-in and calls
 * its static methods, printing the torch's state on a device whose back camera has a flash.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class FlashlightPluginExample {

    @Test
    public void run() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera back = Camera.open(0);
        Camera.Parameters parameters = back.getParameters();
        // Camera 0 gets the supported modes off and torch, so it is the one the plug-in's search
        // keeps.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        back.setParameters(parameters);
        // Released so the plug-in can open it itself.
        back.release();

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new FlashlightPlugin();
        FlashlightPlugin.init();
        // Drains the main looper so init's pending main-thread work is done before the torch is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        FlashlightPlugin.setFlashlightOn();
        // Opens camera 0 again only to read its flash mode for printing.
        System.out.println("after setFlashlightOn, flash mode: " + Camera.open(0).getParameters().getFlashMode());
        FlashlightPlugin.setFlashlightOff();
        System.out.println("after setFlashlightOff, flash mode: " + Camera.open(0).getParameters().getFlashMode());
        FlashlightPlugin.releaseFlashlight();
        System.out.println("released");
    }
}
