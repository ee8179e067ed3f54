/*
 * A FutureTask carries the worker's answer back to execute. execute blocks its caller until that
 * answer arrives or until 6000 ms pass, and then calls the listener exactly once. The listener is
 * the only state kept between construction and execute.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Checks whether a url answers. The request runs on a worker thread, since the network may not be
 * used on the UI thread, and execute waits for it (TIMEOUT_MS at most for the connection and again
 * for the answer), so the callback has reported before execute returns.
 */
public class CheckInternetConnectionTask {

    public static final String TAG = "CheckInternetConnection";
    private static final int TIMEOUT_MS = 3000;

    private IFinishCheckInternet iFinishCheckInternet;

    // The check needs no UI, so the caller's activity is not kept.
    public CheckInternetConnectionTask(Activity activity, IFinishCheckInternet iFinishCheckInternet) {
        this.iFinishCheckInternet = iFinishCheckInternet;
    }

    /**
     * Reports true only for an HTTP 2xx answer; an error status, no answer in time or a failed
     * connection report false.
     */
    public void execute(final String url) {
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    // getResponseCode sends the request and waits for the status line. A failure
                    // here throws out of call and reaches get as an ExecutionException.
                    int responseCode = connection.getResponseCode();
                    return responseCode >= 200 && responseCode < 300;
                } finally {
                    // Runs whether the status was read or an exception escaped, so the connection
                    // is released on both paths.
                    connection.disconnect();
                }
            }
        });
        new Thread(futureResult, TAG).start();

        boolean isConnected = false;
        try {
            // 2 * TIMEOUT_MS, which is 6000 ms, covers a connect timeout followed by a read
            // timeout.
            isConnected = futureResult.get(2 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Interrupts the worker if it is still running. isConnected stays false after a
            // timeout, an interruption or an exception from call.
            futureResult.cancel(true);
            Log.d(TAG, "no answer from " + url + ": " + e);
        }
        iFinishCheckInternet.checkInternetComplete(isConnected);
    }
}
