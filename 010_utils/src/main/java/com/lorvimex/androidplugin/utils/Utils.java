/*
 * A Fragment that gives a host app one object for file, UI, audio, network, settings and
 * screen-unlock calls, handing most of them to a FileManager, a NativeUIController or an
 * AudioManagerController. It is set up in one of two ways. When attached as a fragment,
 * onActivityCreated takes the host activity, builds the controllers and then checks the runtime
 * permissions. When built with an Activity, it builds the controllers at once. The file and UI
 * methods use their controller without a null check, so one of these setups must run before they
 * are called.
 */
package com.lorvimex.androidplugin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns off lint's API-level check for the whole class; getAlwaysFinishActivity,
 * setAlwaysFinishAcitivity and unLockScreen choose their call path by version at runtime.
 */
@SuppressLint("NewApi")
public class Utils extends Fragment {

    /********************************************************************************
     * CONSTANTS																	*
     ********************************************************************************/
    public static final String TAG = "AndroidPluginUtils";
    /**
     * Instance copy of TAG with the same text; the log calls in this class use this one.
     */
    public final String LOG_TAG = "AndroidPluginUtils";

    /********************************************************************************
     * PROPERTIES																	*
     ********************************************************************************/
    private Activity activity;
    /**
     * Written by the callback inside hasActiveInternetConnection and returned by that method as
     * its result.
     */
    private boolean isConnectedToInternet = false;
    /**
     * Set in setupControllers and 0 until then, so a settings call made before setup takes the
     * pre-JELLY_BEAN_MR1 branch.
     */
    public int currentApiVersion;
    /**
     * Records only which of immerseMode or showSystemUI ran last through this object; it is not
     * read back from the window.
     */
    public boolean isImmersiveMode = false;

    private AudioManagerController audioManagerController; // controls the audio streams
    /**
     * Lets muteBeep and unMuteBeep act only on a change of state, so calling muteBeep twice mutes
     * the stream once.
     */
    private boolean isMuteBeep = false; //indicate if the stream beep is muted
    private FileManager _fileManager;
    private NativeUIController _nativeUIController;
    private ProgressDialog mProgress;

    /**
     * Tags the request so onRequestPermissionsResult can tell it apart from other requests.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * All four must be granted, or onRequestPermissionsResult closes the host activity.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Attached as a fragment (UtilsPlugin), it sets itself up in onActivityCreated.
    public Utils() {
    }

    // Used without a fragment by an activity: the controllers are set up at once, and no
    // permission is asked for.
    public Utils(Activity activity) {
        this.activity = activity;
        setupControllers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivityInstance();
    }

    /**
     * Keeps an activity passed to the constructor and falls back to the fragment's host only when
     * none was given. Controllers are built before the permission check runs.
     */
    private void getActivityInstance() {
        if (activity == null) {
            activity = getActivity();
        }
        setupControllers();

        checkPermissions();
    }

    /**
     * Each call creates new controllers and replaces any built before, so state held in the old
     * ones is lost.
     */
    private void setupControllers() {
        _fileManager = new FileManager(activity);
        _nativeUIController = new NativeUIController(activity);
        audioManagerController = new AudioManagerController(activity);

        currentApiVersion = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Uses getActivity() rather than the activity field, so it needs the fragment to be attached.
     * It returns false when a request has gone out, and the answer comes later through
     * onRequestPermissionsResult. It returns true when all permissions are already held.
     */
    protected boolean checkPermissions() {
        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = this.getActivity().checkSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // Builds a result array the same length as REQUIRED_SDK_PERMISSIONS, with every entry
            // granted. Passed through onRequestPermissionsResult, each index lines up and nothing
            // is denied, so no toast is shown and the activity stays open.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
                    grantResults);
            return true;
        }
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected; whether that network
     * reaches the internet is not tested here.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * When there is no network, no task starts and the field is returned as it was last left.
     * Otherwise the field is set to false, the check task is started, and the field is returned as
     * it stands once execute returns. Only the callback changes it to the check's answer.
     */
    public boolean hasActiveInternetConnection() {
        if (isNetworkAvailable()) {
            isConnectedToInternet = false;
            IFinishCheckInternet iCheckInternet = new IFinishCheckInternet() {
                @Override
                public void checkInternetComplete(boolean val) {
                    if(val) {
                        isConnectedToInternet = true;
                    } else {
                        isConnectedToInternet = false;
                    }
                }
            };
            CheckInternetConnectionTask checkInternetConnectionTask = new CheckInternetConnectionTask(activity, iCheckInternet);
            checkInternetConnectionTask.execute("http://www.google.com");

            return isConnectedToInternet;
        }
        return isConnectedToInternet;
    }

    //Get all child views of the given view
    public static ArrayList<View> getAllChildrenOfView(View v){
        return NativeUIController.getAllChildrenOfView(v);
    }

    //Show message dialog popup
    public void showNativePopup(String title, String message) {
        _nativeUIController.showNativePopup(title, message);
    }

    public void showRatePopup(String title, String message, String url) {
        _nativeUIController.showRatePopup(title, message, url);
    }

    //Hidden the status bar
    public void immerseMode(int delay) {
        _nativeUIController.immerseMode(delay);
        isImmersiveMode = true;
    }
    //Show the system UI
    public void showSystemUI() {
        _nativeUIController.showSystemUI();
        isImmersiveMode = false;
    }

    //Open an url on browser
    public void openUrl(Context context, String urlLink) {
        _nativeUIController.openUrl(context, urlLink);
    }

    public void showNativeLoading(Context context, String message, boolean isCancelable) {
        _nativeUIController.showNativeLoading(context, message, isCancelable);
    }

    public void hideNativeLoading() {
        _nativeUIController.hideNativeLoading();

    }

    public boolean isAppInstalled(String packageName) {
        Log.e(LOG_TAG, "isAppInstalled package: " + packageName);
        // getLaunchIntentForPackage returns null both when the package is absent and when it has
        // no launcher activity, so an installed app without a launcher entry reports false.
        Intent checkAppIntent = activity
                .getPackageManager()
                .getLaunchIntentForPackage(
                        packageName);
        if (checkAppIntent != null) {
            Log.e(LOG_TAG, "isAppInstalled package: " + packageName + " is Installed!!!!!!!!!!!!!!");
            return true;
        } else {
            Log.e(LOG_TAG, "isAppInstalled package: " + packageName + " is not Installed!!!!!!!!!!!!!!");
            return false;
        }
    }

    public void openGooglePlayMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri
                .parse("market://details?id="
                        + packageName));
        // Needed when the context is not an activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Reads a different key or table by version. On API 16 it reads the System table. On API 17 it
     * reads the Global table with the System key constant, because the inner SDK_INT test fails.
     * On API 18 and up it reads the Global constant. The outer test uses currentApiVersion and the
     * inner test uses Build.VERSION.SDK_INT.
     */
    public int getAlwaysFinishActivity() {
        int result = 0;

        if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            // The setting lives in the Global table from JELLY_BEAN_MR1 on; an unset value reads
            // as 0.
            result = Settings.Global.getInt(activity.getContentResolver(),
                    Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                            Settings.Global.ALWAYS_FINISH_ACTIVITIES : Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) ;}
        else{
            // The pre-JELLY_BEAN_MR1 path reads the System table and also defaults to 0 when the
            // setting is unset.
            result = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) ;
        }

        return result;
    }

    /**
     * Same table and key as getAlwaysFinishActivity, so a written value is read back from the same
     * setting.
     */
    public void setAlwaysFinishAcitivity(int val) {
        if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Writing the Global table needs WRITE_SECURE_SETTINGS; without it the setting stays
            // as it was.
            try {
                Settings.Global.putInt(activity.getContentResolver(),
                        Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                Settings.Global.ALWAYS_FINISH_ACTIVITIES
                                : Settings.System.ALWAYS_FINISH_ACTIVITIES,
                        val);
            } catch (SecurityException e) {
                Log.e(LOG_TAG, "setAlwaysFinishAcitivity: " + e.getMessage());
            }
        } else {
            // This write is outside the try block, so any exception it throws reaches the caller,
            // unlike the Global write above.
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.ALWAYS_FINISH_ACTIVITIES, val);
        }
    }

    public void increaseMusicVolume(){
        // The null checks on the audio methods make them do nothing, rather than throw, before
        // setupControllers has run.
        if (audioManagerController != null)
            audioManagerController.increaseMusicVolume();
    }
    public void increaseMusicVolumeByValue(int val){
        if (audioManagerController != null)
            audioManagerController.increaseMusicVolumeByValue(val);
    }
    public void decreaseMusicVolume(){
        if (audioManagerController != null)
            audioManagerController.decreaseMusicVolume();
    }
    public void decreaseMusicVolumeByValue(int val){
        if (audioManagerController != null)
            audioManagerController.decreaseMusicVolumeByValue(val);
    }
    public void muteBeep() {
        if (audioManagerController != null && !isMuteBeep) {
            // Muting acts on the music stream volume through the controller.
            audioManagerController.muteMusicStreamVolume();
            isMuteBeep = true;
        }
    }
    public void unMuteBeep() {
        if (audioManagerController != null && isMuteBeep) {
            audioManagerController.unMuteMusicStreamVolume();
            isMuteBeep = false;
        }
    }

    public void unLockScreen() {
        // From O_MR1 on, the Activity methods replace the window flags used below.
        // requestDismissKeyguard gets no callback, so whether the keyguard was dismissed is not
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            km.requestDismissKeyguard(activity, null);
        } else {
            // Before O_MR1, three window flags dismiss the keyguard, show the window over the lock
            // screen and turn the screen on.
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    public Drawable getActivityIcon(Context context, String packageName, String activityName) {
        return _nativeUIController.getActivityIcon(context, packageName, activityName);
    }

    //Create a folder with name in path
    public String createFolder(String folderName,int directory) {
        // Each file method from here on returns FileManager's result unchanged. _fileManager is
        // null until setupControllers runs, so calling these earlier throws NullPointerException.
        return _fileManager.createFolder(folderName, directory);
    }

    public String createRootFolder(String folderName) {
        return _fileManager.createRootFolder(folderName);
    }

    public String createAnyFolder(String path, String folderName) {
        return _fileManager.createAnyFolder(path, folderName);
    }

    //write the no-media file in the given directory
    public String writeNoMediaFile(String directoryPath) {
        return _fileManager.writeNoMediaFile(directoryPath);
    }

    //save the image convert from base64 string to file image
    public String saveImageBase64(String base64, String path) {
        return _fileManager.saveImageBase64(base64, path);
    }

    public String saveFileByte(byte[] byteArray, String path) {
        return _fileManager.saveFileByte(byteArray, path);
    }

    //read file from the img path and return the string base64
    public String getImageBase64(String path) {
        return _fileManager.getImageBase64(path);
    }

    public int deleteFileFromDevice(String path) {
        return _fileManager.deleteFileFromDevice(path);
    }

    //find and delete file in folder path include extension
    public int findAndDeleteFile(String directoryPath, String key) {
        return _fileManager.findAndDeleteFile(directoryPath, key);
    }

    //get SD root  folder in Android Device
    public String getExternalStorageDirectory() {
        return _fileManager.getExternalStorageDirectory();
    }

    //get the path Picture Folder in the SD Card
    public String getPicturePath() {
        return _fileManager.getPicturePath();
    }

    //get the path to the DCIM folder
    public String getDCIMPath() {
        return _fileManager.getDCIMPath();
    }

    //get the path to public Doc folder in Android Device
    public String getPublicDocumentDirectory() {
        return _fileManager.getPublicDocumentDirectory();
    }

    //create the folder if not exited with input folder name
    public String createInternalDirectory(String directoryName) {
        return _fileManager.createInternalDirectory(directoryName);
    }

    //Get Internal Storage Path
    public String getInternalStoragePath() {
        return _fileManager.getInternalStoragePath();
    }

    //Get Internal Cache Storage Path
    public String getInternalCacheStoragePath() {
        return _fileManager.getInternalCacheStoragePath();
    }

    //create the folder if not exited with folder name on External Root Folder
    public String createExternalDirectory(String directoryName) {
        return _fileManager.createExternalDirectory(directoryName);
    }

    //get all file names
    public String[] getFileNames(String path) {
        return _fileManager.getFileNames(path);
    }

    //get file base64 string
    public String getFileBase64String(String path) {
        return _fileManager.getFileBase64String(path);
    }

    public FileObject getFileByteArray(String path) {
        // FileObject keeps the returned array by reference, with no copy, so changes through
        // Buffer change the same bytes.
        return new FileObject(_fileManager.getFileByteArray(path));
    }

    //handle the result of the permission request
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull  final String permissions[], @NonNull  final int[] grantResults) {
        // Handles both a real system callback and the all-granted call from checkPermissions. An
        // empty permissions array makes the loop do nothing, so the activity stays open.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Walks from the last index down and stops at the first denial found. With
                // permissions [ACCESS_NETWORK_STATE, INTERNET, READ_EXTERNAL_STORAGE,
                // WRITE_EXTERNAL_STORAGE] and both storage ones denied, index 3 is checked first,
                // so the toast names WRITE_EXTERNAL_STORAGE.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(),
                                "Required permission '" + permissions[index]
                                        + "' not granted, exiting",
                                Toast.LENGTH_LONG).show();
                        // Closes the host activity after the toast, and the return skips checking
                        // the remaining permissions.
                        getActivity().finish();
                        return;
                    }
                }
                break;
            }
            default: {
                // Request codes not made here go to Fragment's own handling.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }
}
