/*
 * Wraps one activity to show Android dialogs, open links, fetch activity icons and toggle the
 * system bars. The immersive pair shares the hideSystemUI runnable and a main-looper handler.
 * immerseMode schedules that runnable, and showSystemUI cancels any pending run before restoring
 * the bars, so the last call wins. The loading dialog is kept in mProgress, which
 * showNativeLoading replaces and hideNativeLoading clears, so at most one is tracked.
 * getAllChildrenOfView is static and needs no instance.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Native dialogs, the system bars and views for Utils. Every call is made on the UI thread.
 */
public class NativeUIController {

    public static final String TAG = "NativeUIController";

    private Activity activity;
    private ProgressDialog mProgress;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread
     * scheduled it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable hideSystemUI = new Runnable() {
        @Override
        public void run() {
            // The three LAYOUT flags keep the content laid out full-screen, so hiding or showing
            // the bars does not resize it.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    public NativeUIController(Activity activity) {
        this.activity = activity;
    }

    // Every view below v, at any depth, parents before their children
    public static ArrayList<View> getAllChildrenOfView(View v) {
        // Depth-first: a group holding A (with child A1) and B gives A, A1, B. A view that is not
        // a ViewGroup gives an empty list.
        ArrayList<View> children = new ArrayList<View>();
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                children.add(child);
                children.addAll(getAllChildrenOfView(child));
            }
        }
        return children;
    }

    public void showNativePopup(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // The positive button opens url, the negative one only closes the popup.
    public void showRatePopup(String title, String message, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Delegates to openUrl with the activity as context. A builder button
                        // closes the dialog by itself, so no dismiss is needed here.
                        openUrl(activity, url);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Hides the status and navigation bars after delay milliseconds; a swipe shows them for a while.
    public void immerseMode(int delay) {
        // Removing first means a repeated call restarts the countdown instead of queuing a second
        // hide. For example, immerseMode(500) then immerseMode(100) hides once, 100 ms after the
        // second call.
        handler.removeCallbacks(hideSystemUI);
        handler.postDelayed(hideSystemUI, delay);
    }

    // Shows the system bars again, and drops an immerseMode that is still waiting.
    public void showSystemUI() {
        handler.removeCallbacks(hideSystemUI);
        // Keeps the LAYOUT flags but drops HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY, so
        // the bars return over an unchanged layout.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void openUrl(Context context, String urlLink) {
        // An ACTION_VIEW intent lets the system pick the app that handles the url's scheme, such
        // as a browser for https.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
        context.startActivity(intent);
    }

    public void showNativeLoading(Context context, String message, boolean isCancelable) {
        // Closing any earlier dialog first keeps a second call from leaving an untracked dialog on
        // screen.
        hideNativeLoading();
        mProgress = new ProgressDialog(context);
        mProgress.setMessage(message);
        mProgress.setCancelable(isCancelable);
        mProgress.show();
    }

    public void hideNativeLoading() {
        if (mProgress != null) {
            mProgress.dismiss();
            // Cleared so a second hide does nothing.
            mProgress = null;
        }
    }

    // null when the package or the activity is not found
    public Drawable getActivityIcon(Context context, String packageName, String activityName) {
        try {
            // The icon is looked up by the package and the fully qualified activity class name
            // together.
            return context.getPackageManager().getActivityIcon(new ComponentName(packageName, activityName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no activity " + packageName + "/" + activityName, e);
            return null;
        }
    }
}
