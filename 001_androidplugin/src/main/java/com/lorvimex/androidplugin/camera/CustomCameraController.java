package com.lorvimex.androidplugin.camera;

import android.app.Fragment;

/**
 * Camera fragment of the test app; MainActivity only creates it.
 */
public class CustomCameraController extends Fragment
{}
