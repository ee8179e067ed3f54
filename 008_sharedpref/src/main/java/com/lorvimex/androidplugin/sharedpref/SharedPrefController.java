/*
 * Stores and reads int, string and string-set values in named SharedPreferences files from a
 * Fragment that has no view and must be attached to an activity. onActivityCreated caches the host
 * activity and runs checkPermissions. Every public method runs checkPermissions again and works
 * only when it returns true, otherwise returning 0, an empty string or null. Each read and write
 * gets its file from CreateGetSharedPrefInstance. Writes use commit, so the file is written before
 * the call returns.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class SharedPrefController extends Fragment {

    public static final String TAG = "SharedPrefController";

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so this fragment's
     * own results are told apart from request codes that go to super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 17;

    /**
     * All operations in this class are gated on these being granted. The application's private
     * preference files need none.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
    };

    /**
     * Set from getActivity in onActivityCreated, and CreateGetSharedPrefInstance dereferences it,
     * so no read or write may run before the fragment's activity is created.
     */
    private Activity activity;
    /**
     * Searched in order by CreateGetSharedPrefInstance, where the first matching entry wins over
     * opening a file.
     */
    private ArrayList<SharedPreferences> sharedPrefCollection = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }

    private void getActivityInstance(){
        // Keeps the first activity seen; later calls do not replace it.
        if(activity == null){
            activity = getActivity();
        }

        checkPermissions();
    }

    /**
     * With REQUIRED_SDK_PERMISSIONS empty as declared, the loop collects nothing and the else
     * branch runs: it hands all-granted results to onRequestPermissionsResult, whose loop then has
     * nothing to reject, and returns true. If listed permissions were missing, it would request
     * them and return false, and the caller would skip its work.
     */
    protected boolean checkPermissions() {
        final List<String> missingPermissions = new ArrayList<>();

        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = getActivity().checkSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);

            // The request is answered later in onRequestPermissionsResult, so this call reports
            // false instead of waiting.
            requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);

            return false;
        } else {
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS, grantResults);
            return true;
        }
    }

    public void saveIntData(String sharedPrefName, String dataKey, int value)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(dataKey, value);
            // commit writes synchronously and returns whether it succeeded; that result is ignored
            // here.
            editor.commit();
        }
    }

    public void saveStringData(String sharedPrefName, String dataKey, String value)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(dataKey, value);
            editor.commit();
        }
    }

    public void saveArrayString(String sharedPrefName, String dataKey, ArrayList<String> stringSet)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Copying into a HashSet drops duplicates and order: ["a", "b", "a"] is stored as two
            // entries, and loadArrayString returns them in the set's iteration order.
            Set<String> set = new HashSet<String>();
            set.addAll(stringSet);
            editor.putStringSet(dataKey, set);
            editor.commit();
        }
    }

    public int loadIntData(String sharedPrefName, String dataKey)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            // 0 is returned for a stored 0 and a missing key alike.
            int data = sharedPref.getInt(dataKey, 0);
            return data;
        }

        return 0;
    }

    public String loadStringData(String sharedPrefName, String dataKey)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            // An empty string comes back both for a stored empty string and for a missing key.
            String data = sharedPref.getString(dataKey, "");
            return data;
        }

        return "";
    }

    public ArrayList<String> loadArrayString(String sharedPrefName, String dataKey)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            // Returns null when the key is absent. Otherwise the result is a new list copied from
            // the set.
            Set<String> set = sharedPref.getStringSet(dataKey, null);
            if (set != null) {
                ArrayList<String> stringSet = new ArrayList<String>(set);
                return stringSet;
            }
        }

        return null;
    }

    public void clearAllSharedPrefValue(String sharedPrefName)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Removes every key in the named file, not just one.
            editor.clear();
            editor.commit();
        }
    }

    public void removeSharedPrefValue(String sharedPrefName, String dataKey)
    {
        if (checkPermissions()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(dataKey);
            editor.commit();
        }
    }

    public String convertIntArrayListToString(ArrayList<Integer> collection, String delimiter)
    {
        if (checkPermissions()) {
            StringBuilder builder = new StringBuilder();

            // For [1, 2, 3] with "," the builder holds "1,2,3," before the trim below, leaving
            // "1,2,3". An empty list leaves the builder empty and skips the trim. Only one
            // character is trimmed, so the delimiter is expected to be one character long.
            for (int data : collection) {
                builder.append(data);
                builder.append(delimiter);
            }

            // drop the trailing delimiter character
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }

            return builder.toString();

        }

        return "";
    }

    /**
     * Returns the first cached instance that holds a key equal to sharedPrefName. Otherwise it
     * returns the application's private preferences file of that name.
     */
    public SharedPreferences CreateGetSharedPrefInstance(String sharedPrefName)
    {
        if (checkPermissions()) {

            SharedPreferences GetSharedPref = null;

            for (int index = 0, len = sharedPrefCollection.size(); index < len; index++) {
                SharedPreferences currentSharedPref = sharedPrefCollection.get(index);
                if (currentSharedPref.contains(sharedPrefName)) {
                    GetSharedPref = currentSharedPref;
                    break;
                }
            }

            // The file opened here is not added to sharedPrefCollection, so the next call repeats
            // the search and opens it again.
            if (GetSharedPref == null && activity.getApplicationContext() != null) {
                GetSharedPref = activity.getApplicationContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
            }

            return GetSharedPref;
        }

        return null;
    }

    /**
     * Handle the results from the permission request.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        // Walks the results from last to first. The first denied permission it meets shows a long
        // toast naming it and finishes the host activity, ending the loop. When all are granted,
        // or the arrays are empty, nothing happens.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            for (int index = permissions.length - 1; index >= 0; --index) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    // Exit the activity if required permission is not granted
                    Toast.makeText(
                            getActivity(),
                            "Required permission '" + permissions[index]
                                    + "' not granted, exiting", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }
            }
        } else {
            // Results for any other request code get the Fragment's default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
