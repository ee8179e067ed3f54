/*
 * Exposes device utilities to the Unity player as static calls. Each call moves onto the
 * activity's UI thread and hands the work to a Utils fragment, optionally announcing itself with a
 * debug toast. Creating an instance stores UnityPlayer.currentActivity in the static activity
 * field, and init then creates Utils and attaches it to that activity; both steps must happen
 * before any other call, or activity or utils will be null. Calls that return nothing post a
 * Runnable and return at once. Calls that return a value wrap the work in a FutureTask, post it
 * with runOnUiThread and block in get() until the UI thread has run it; if that wait is
 * interrupted or the work throws, the stack trace is printed and the method returns its starting
 * default.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * All state is static and shared by every caller, so a single activity and a single Utils serve
 * all methods, and constructing a second instance changes activity for every later call.
 */
public class UtilsPlugin {

    // Setup activity and flags

    private static Activity activity;

    /**
     * Assigned only inside init's UI-thread Runnable. Later calls post to the same UI queue, so
     * calls made after init from the same thread run after that assignment; any call that runs
     * before init finds it null.
     */
    private static Utils utils;

    /**
     * Starts true, so debug toasts appear from the first call until SetDebug(0) has actually run
     * on the UI thread. It is read on the UI thread in most methods, but on the calling thread in
     * hasActiveInternetConnection.
     */
    private static boolean isDebug = true;
    /**
     * Prefix for toast text. Only some messages use it; init, for example, shows "[UtilsPlugin]
     * Init".
     */
    protected static final String TAG = "[UtilsPlugin] ";
    /**
     * Does nothing except store the activity Unity is currently running. It must run before init
     * or any static method, because every one of them dereferences activity first.
     */
    public UtilsPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Posts the creation of the fragment instead of doing it inline, so the fragment transaction
     * runs on the UI thread. Calling init again creates another Utils, adds it under the same tag,
     * and points utils at the newest one.
     */
    public static void init() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils = new Utils();
                // This is the platform android.app FragmentManager, so Utils has to be an
                // android.app.Fragment for add(utils, "utils") to compile.
                FragmentManager fm = activity.getFragmentManager();
                // Added without a container view under the tag "utils". commit() schedules the
                // transaction, so the fragment is attached on a later pass of the UI thread rather
                // than during this call.
                fm.beginTransaction().add(utils, "utils").commit();

                // Uses isDebug as it stands when this Runnable runs, not as it stood when init was
                // called.
                if(isDebug)
                    Toast.makeText(activity, TAG + "Init", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any nonzero value enables debug, not only 1: SetDebug(0) turns toasts off without a message,
     * while SetDebug(5) turns them on and shows "[UtilsPlugin] enable debug 5". The flag changes
     * only when this Runnable runs, so toast Runnables posted earlier still see the old value.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;

                    Toast.makeText(activity, TAG + "enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Blocks the caller until utils.hasActiveInternetConnection has run on the UI thread, then
     * returns its answer. It returns false if the wait is interrupted or the check throws. When
     * called on the UI thread itself, runOnUiThread runs the task inline, so get() returns without
     * waiting.
     */
    public static boolean hasActiveInternetConnection() {
        // The value returned when futureResult.get() fails, so false means either no connection or
        // no answer.
        boolean isConnected = false;

        // The FutureTask is both the Runnable passed to runOnUiThread and the handle whose get()
        // returns the Callable's value. If the Callable throws, get() rethrows that exception
        // wrapped in ExecutionException.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return utils.hasActiveInternetConnection();
            }
        });

        // From any other thread this only queues the task, and the result exists only once the UI
        // thread reaches it.
        activity.runOnUiThread(futureResult);

        // Neither catch cancels the task. After an interruption the method returns its default,
        // but the queued work still runs later on the UI thread; every blocking method below
        // follows the same pattern.
        try {
            // get() waits with no timeout, so the caller waits for as long as the UI thread is
            // busy. An ExecutionException here carries whatever utils threw, including a
            // NullPointerException when init has not yet run.
            isConnected = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // This debug toast is posted only after the result is known, through showToastMessage. The
        // text has no separator, so it reads like "hasInternetConnectiontrue".
        if(isDebug)
            showToastMessage("hasInternetConnection" + isConnected);

        return isConnected;
    }

    /**
     * Shows message no matter what isDebug holds. hasActiveInternetConnection also uses it for its
     * debug toast.
     */
    public static void showToastMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Validation runs on the UI thread after this method has returned, so the caller gets no
     * signal whether the popup appeared. An invalid url produces only a toast, and only in debug
     * mode.
     */
    public static void showRatePopup(final String title, final String message, final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "showRatePopup, title: " + title + " message " + message + " url " + url, Toast.LENGTH_SHORT).show();

                // URLUtil.isValidUrl rejects null and empty strings, so showRatePopup(t, m, "")
                // stops here and never reaches utils.showRatePopup.
                if (!URLUtil.isValidUrl(url)) {

                    if(isDebug)
                        Toast.makeText(activity, "showRatePopup has invalid url please fix it! " + url, Toast.LENGTH_SHORT).show();

                    return;
                }

                // Reached only with a url that passed the check; title and message are passed on
                // unchanged.
                utils.showRatePopup(title, message, url);
            }
        });
    }

    /**
     * Does no validation. After the optional debug toast, title and message go straight to Utils.
     */
    public static void showNativePopup(final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "showNativePopup, title: " + title + " message " + message, Toast.LENGTH_SHORT).show();
                utils.showNativePopup(title, message);
            }
        });
    }

    /**
     * Passes the activity explicitly along with message and isCancelable.
     */
    public static void showNativeLoading(final String message, final boolean isCancelable) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "showNativeLoading, message: " + message, Toast.LENGTH_SHORT).show();

                utils.showNativeLoading(activity, message, isCancelable);
            }
        });
    }

    /**
     * Uses the same UI queue as showNativeLoading, so a hide issued after a show from the same
     * thread runs after that show.
     */
    public static void hideNativeLoading() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "hideNativeLoading", Toast.LENGTH_SHORT).show();

                utils.hideNativeLoading();
            }
        });
    }

    /**
     * Unlike showRatePopup, there is no isValidUrl check: url and activity go straight to
     * utils.openUrl, and the debug toast leaves out the url.
     */
    public static void openUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "openUrl", Toast.LENGTH_SHORT).show();

                utils.openUrl(activity, url);
            }
        });
    }

    /**
     * delay is passed unchanged to utils.immerseMode. This method uses it only in the debug toast
     * text.
     */
    public static void immersiveOn(final int delay) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "immerssiveOn, delay " + delay, Toast.LENGTH_SHORT).show();

                utils.immerseMode(delay);
            }
        });
    }

    /**
     * Undoes immersiveOn by calling utils.showSystemUI.
     */
    public static void immersiveOff() {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "immerssiveOff", Toast.LENGTH_SHORT).show();

                utils.showSystemUI();
            }
        });
    }

    /**
     * Posts two Runnables in order: the debug toast, then the FutureTask. From a non-UI thread the
     * queue runs them in that order, so the toast Runnable runs before the package name is read.
     */
    public static String getPackageId() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting getPackageId...", Toast.LENGTH_SHORT).show();
            }
        });

        // Returned if get() fails, so an empty string means the lookup did not complete.
        String packageId = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Read from the application context while on the UI thread.
                return activity.getApplicationContext().getPackageName();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            packageId = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return packageId;
    }

    /**
     * Uses the same blocking UI-thread round trip as getPackageId even though the value is a
     * static field. It returns "" if the wait fails.
     */
    public static String getAndroidVersion() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting android version...", Toast.LENGTH_SHORT).show();
            }
        });

        String androidVersion = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Build.VERSION.RELEASE is the user-visible release string of the running system.
                return android.os.Build.VERSION.RELEASE;
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            androidVersion = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return androidVersion;
    }

    /**
     * dir is passed to utils.createFolder without any check, and Utils decides what each value
     * selects. The method returns the path string Utils gives back, or "" if the wait fails.
     */
    public static String createFolder(final String folderName, final int dir) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "creating Folder...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Folder creation runs on the UI thread while the calling thread waits in get().
                return utils.createFolder(folderName, dir);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Hands path to utils.writeNoMediaFile, so the file write runs on the UI thread while the
     * caller blocks. It returns the string Utils produces, or "" on failure.
     */
    public static String writeNoMediaFile(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "writing nomedia File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.writeNoMediaFile(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Passes the Base64 text and the target path unchanged to Utils. Decoding and writing happen
     * on the UI thread, and the caller receives Utils' returned string or "".
     */
    public static String saveImageBase64(final String base64, final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "saveImageBase64 File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.saveImageBase64(base64, path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * The Callable captures the array reference, not a copy. If get() is interrupted the method
     * returns "", but the queued task can still write the array later.
     */
    public static String saveFileByte(final byte[] byteArray, final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "saveFileByte File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.saveFileByte(byteArray, path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * The reverse of saveImageBase64: reads from path through Utils and returns its string, with
     * "" meaning either that result or a failed wait.
     */
    public static String getImageBase64(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "getImageBase64 File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getImageBase64(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Only asks Utils for a path and does no file work here; returns "" if the wait fails.
     */
    public static String getExternalStorageDirectory() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "getExternalStorageDirectory File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getExternalStorageDirectory();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Takes only a folder name, while createAnyFolder also takes a parent path; where the folder
     * is placed is decided in Utils.
     */
    public static String createRootFolder(final String folderName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "createRootFolder File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createRootFolder(folderName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Parent path and folder name are passed separately and joined, if at all, inside Utils.
     */
    public static String createAnyFolder(final String path, final String folderName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "createAnyFolder...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createAnyFolder(path, folderName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Returns the int status from utils.deleteFileFromDevice. Because 0 is also the failure
     * default, a 0 from Utils and a failed wait look the same.
     */
    public static int deleteFile(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "deleteFile " + path, Toast.LENGTH_SHORT).show();
            }
        });

        int status = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return utils.deleteFileFromDevice(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            status = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Passes directoryPath and key to utils.findAndDeleteFile and returns its integer, which the
     * local names as a deleted count. The result is 0 when the wait fails.
     */
    public static int findAndDeleteFile(final String directoryPath, final String key) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "findAndDeleteFile " + directoryPath + " key " + key, Toast.LENGTH_SHORT).show();
            }
        });

        int totalDeleted = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return utils.findAndDeleteFile(directoryPath, key);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            totalDeleted = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return totalDeleted;
    }

    /**
     * Returns the path from utils.getDCIMPath, or "" if the wait fails.
     */
    public static String getDCIMPath() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getting DCIM Path...", Toast.LENGTH_SHORT).show();
            }
        });

        String path = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getDCIMPath();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            path = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Same pattern as getDCIMPath, using utils.getPicturePath.
     */
    public static String getPicturePath() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getting Picture Path...", Toast.LENGTH_SHORT).show();
            }
        });

        String path = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getPicturePath();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            path = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return path;
    }


    /**
     * Returns the int from utils.getAlwaysFinishActivity, or 0 when the wait fails, which cannot
     * be told apart from a real 0.
     */
    public static int getAlwaysFinishActivity() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getting Always Finish Activity", Toast.LENGTH_SHORT).show();
            }
        });

        int isAlwaysFinish = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return utils.getAlwaysFinishActivity();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            isAlwaysFinish = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return isAlwaysFinish;
    }

    /**
     * Calls Utils before showing the toast, so an exception thrown there stops the Runnable and no
     * toast appears. val is forwarded without any range check.
     */
    public static void setAlwaysFinishActivity(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.setAlwaysFinishAcitivity(val);
                if (isDebug)
                    Toast.makeText(activity, "setting Always Finish Activity to " + val, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Delegates first and toasts afterwards, as setAlwaysFinishActivity does.
     */
    public static void muteBeep() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.muteBeep();
                if (isDebug)
                    Toast.makeText(activity, TAG + "muteBeep ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The counterpart of muteBeep, with the same order of action then toast.
     */
    public static void unMuteBeep() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.unMuteBeep();
                if (isDebug)
                    Toast.makeText(activity, TAG + " unMuteBeep ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes no argument; Utils decides how far the volume moves.
     */
    public static void increaseMusicVolume() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.increaseMusicVolume();
                if (isDebug)
                    Toast.makeText(activity, TAG + "increaseMusicVolume", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * val goes to Utils unchanged and does not appear in the debug toast.
     */
    public static void increaseMusicVolumeByValue(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.increaseMusicVolumeByValue(val);
                if (isDebug)
                    Toast.makeText(activity, TAG + "increaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors increaseMusicVolume through utils.decreaseMusicVolume.
     */
    public static void decreaseMusicVolume() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.decreaseMusicVolume();
                if (isDebug)
                    Toast.makeText(activity, TAG + "decreaseMusicVolume", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors increaseMusicVolumeByValue; val is not validated here.
     */
    public static void decreaseMusicVolumeByValue(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.decreaseMusicVolumeByValue(val);
                if (isDebug)
                    Toast.makeText(activity, TAG + "decreaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Delegates to utils.unLockScreen on the UI thread, then shows the toast if debug is on.
     */
    public static void unLockScreen() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.unLockScreen();
                if (isDebug)
                    Toast.makeText(activity, TAG + "unLockScreen", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows path as the toast text regardless of isDebug, just as showToastMessage does.
     */
    public static void showToast(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts from null rather than an empty array, so callers get null when the wait fails and
     * otherwise whatever array Utils returns.
     */
    public static String[] getFileNames(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "getting file names Path...", Toast.LENGTH_SHORT).show();
            }
        });

        String[] fileNames = null;

        FutureTask<String[]> futureResult = new FutureTask<String[]>(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {

                return utils.getFileNames(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            fileNames = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return fileNames;
    }

    /**
     * Returns null on failure, unlike createFolder and its siblings, which return "".
     */
    public static String createInternalDirectory(final String directoryName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + " createInternalDirectory...", Toast.LENGTH_SHORT).show();
            }
        });

        String savePath = null;

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createInternalDirectory(directoryName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            savePath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return savePath;
    }

    /**
     * Same null-on-failure handling as createInternalDirectory, delegating to
     * utils.createExternalDirectory.
     */
    public static String createExternalDirectory(final String directoryName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + " createInternalDirectory...", Toast.LENGTH_SHORT).show();
            }
        });

        String savePath = null;

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createExternalDirectory(directoryName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            savePath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return savePath;
    }

    /**
     * The result is false both when Utils reports the package as absent and when the wait fails.
     */
    public static boolean isAppInstalled(final String packageName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + " isAppInstalled...", Toast.LENGTH_SHORT).show();
            }
        });

        boolean status = false;

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return utils.isAppInstalled(packageName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            status = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Does not wait for a result: packageName is forwarded and the toast follows the call.
     */
    public static void openGooglePlayMarket(final String packageName) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                utils.openGooglePlayMarket(packageName);
                if (isDebug)
                    Toast.makeText(activity, TAG + " openGooglePlayMarket", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the string from utils.getFileBase64String, or "" if the wait fails.
     */
    public static String getFileBase64String(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "getFileBase64String File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getFileBase64String(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Returns the FileObject built by utils.getFileByteArray, or null when the wait fails.
     */
    public static FileObject getFileByteArray(final String path) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, TAG + "getFileBase64String File...", Toast.LENGTH_SHORT).show();
            }
        });

        FileObject resultPath = null;

        FutureTask<FileObject> futureResult = new FutureTask<FileObject>(new Callable<FileObject>() {
            @Override
            public FileObject call() throws Exception {
                return utils.getFileByteArray(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }
}
