package com.lorvimex.androidplugin.camera;

import android.app.Fragment;

/**
 * Camera fragment of the test app; MainActivity only creates it.
 */
public class CameraFragment extends Fragment
{}
