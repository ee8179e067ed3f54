/*
 * One API-level comparison tells whether runtime permission requests apply on this device.
 */
package com.lorvimex.androidplugin.utils;

import android.os.Build;

/**
 * Runtime permissions came with Android M (API 23); callers ask for them only from there on.
 */
public class PermissionController {

    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
