package com.lorvimex.androidplugin.contactinfo;

import android.app.Fragment;

/**
 * Contact fragment of the test app; MainActivity only creates it.
 */
public class ContactController extends Fragment
{
}
