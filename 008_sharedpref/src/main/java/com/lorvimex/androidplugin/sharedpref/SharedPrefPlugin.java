/*
 * Exposes the controller to Unity code as static calls and runs all preference work on the Android
 * UI thread. The constructor must run first, since it stores UnityPlayer.currentActivity, which
 * every method uses. init then creates the SharedPrefController fragment and attaches it. Save
 * methods post their work and return at once, while load methods post a FutureTask and block on
 * its result. Calls from one thread post to the same UI queue in order, so a load issued after a
 * save sees the saved value.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SharedPrefPlugin{

    private static Activity activity;
    /**
     * Starts true, so every call shows a toast until SetDebug(0) is called.
     */
    private static boolean isDebug = true;
    private static SharedPrefController sharedPrefController;

    public SharedPrefPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero turns the toasts off; any other value turns them on and shows one. The flag changes on
     * the UI thread, in order with other posted work.
     */
    public static void SetDebug(final int val){
        activity.runOnUiThread(new Runnable(){
            public void run() {
                if(val == 0){
                    isDebug = false;
                }
                else{
                    isDebug = true;
                    Toast.makeText(activity, "[SharedPrefPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init(){
        activity.runOnUiThread(new Runnable(){
            public void run() {
                // The controller is usable only after the fragment's onActivityCreated, which
                // follows this asynchronous commit; until then its activity is still null.
                sharedPrefController = new SharedPrefController();
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(sharedPrefController, "sharedPrefController").commit();

                if(isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] Init", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns before the value is written; the write runs later on the UI thread.
     */
    public static void saveString(final String sharedPrefname, final String dataKey, final String value){
        activity.runOnUiThread(new Runnable(){
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] save string sharedPrefname " + sharedPrefname + " dataKey " + dataKey + " value " + value, Toast.LENGTH_SHORT).show();

                sharedPrefController.saveStringData(sharedPrefname, dataKey, value);
            }
        });
    }

    public static void saveInt(final String sharedPrefname, final String dataKey, final int value){
        activity.runOnUiThread(new Runnable(){
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] save int sharedPrefname " + sharedPrefname + " dataKey " + dataKey + " value " + value, Toast.LENGTH_SHORT).show();

                sharedPrefController.saveIntData(sharedPrefname, dataKey, value);
            }
        });
    }

    /**
     * stringSet is read only when the posted task runs, so changes the caller makes to the list
     * before then are stored too.
     */
    public static void saveArrayString(final String sharedPrefname, final String dataKey, final ArrayList<String> stringSet){
        activity.runOnUiThread(new Runnable(){
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] save array string sharedPrefname " + sharedPrefname + " dataKey " + dataKey + " stringSet " + stringSet, Toast.LENGTH_SHORT).show();

                sharedPrefController.saveArrayString(sharedPrefname, dataKey, stringSet);
            }
        });
    }

    public static String loadString(final String sharedPrefname, final String dataKey)
    {
        activity.runOnUiThread(new Runnable(){
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] load string value sharedPrefname " + sharedPrefname + " dataKey " + dataKey, Toast.LENGTH_SHORT).show();

            }
        });

        // Stays "" when get throws, so an interrupted or failed load returns the same value as a
        // missing key.
        String value = "";
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {

                return sharedPrefController.loadStringData(sharedPrefname, dataKey);
            }
        });

        // runOnUiThread runs the task at once when already on the UI thread, so get below does not
        // wait forever there. From another thread, get waits until the queued task, and everything
        // posted before it, has run.
        activity.runOnUiThread(futureResult);

        try {
            value = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int loadInt(final String sharedPrefname, final String dataKey) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if (isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] load int value sharedPrefname " + sharedPrefname + " dataKey " + dataKey, Toast.LENGTH_SHORT).show();

            }
        });

        // get returns an Integer that is unboxed here; on InterruptedException or
        // ExecutionException the value stays 0.
        int value = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {

                return sharedPrefController.loadIntData(sharedPrefname, dataKey);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            value = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static ArrayList<String> loadArrayString(final String sharedPrefname, final String dataKey)
    {
        activity.runOnUiThread(new Runnable(){
            public void run() {

                if(isDebug)
                    Toast.makeText(activity, "[SharedPrefPlugin] load array string value sharedPrefname " + sharedPrefname + " dataKey " + dataKey, Toast.LENGTH_SHORT).show();

            }
        });

        // null is returned both when the key is absent and when get throws.
        ArrayList<String> value = null;
        FutureTask<ArrayList<String>> futureResult = new FutureTask<ArrayList<String>>(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {

                return sharedPrefController.loadArrayString(sharedPrefname, dataKey);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            value = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return value;
    }

}
