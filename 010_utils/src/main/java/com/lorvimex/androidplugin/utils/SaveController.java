/*
 * Reads and writes string values in named private SharedPreferences files through the stored
 * Context, and joins integer lists into one string. Each load or save opens the file by name
 * through getSharedPref, so one instance can serve several file names.
 */
package com.lorvimex.androidplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * SharedPreferences for code that has a Context but no activity or fragment, such as a broadcast
 * receiver.
 */
public class SaveController {

    private Context context;

    public SaveController(Context context) {
        this.context = context;
    }

    // "" when the key is absent
    public String loadStringData(String sharedPrefName, String dataKey) {
        return getSharedPref(sharedPrefName).getString(dataKey, "");
    }

    public void saveStringData(String sharedPrefName, String dataKey, String value) {
        SharedPreferences.Editor editor = getSharedPref(sharedPrefName).edit();
        editor.putString(dataKey, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * With [1,2,3] and "," this gives "1,2,3"; only one trailing character is removed.
     */
    public String convertIntArrayListToString(ArrayList<Integer> collection, String delimiter) {
        StringBuilder builder = new StringBuilder();

        for (int data : collection) {
            builder.append(data);
            builder.append(delimiter);
        }

        // drop the trailing delimiter character
        if (builder.length() > 0) {
            // With ", " as the delimiter, [1,2] builds "1, 2, " and ends as "1, 2,". An empty list
            // stays "", so no negative length is ever set.
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    private SharedPreferences getSharedPref(String sharedPrefName) {
        // Opened from the application context, so the store is the same whichever Context was
        // passed in.
        return context.getApplicationContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }
}
