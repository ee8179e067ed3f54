/*
 * Static bridge that Unity calls to drive one PermissionController fragment on the current Unity
 * activity. The constructor must run first: it captures UnityPlayer.currentActivity and creates
 * the controller, and every static method then uses both. init attaches the fragment to the
 * activity's FragmentManager, and setDebug, setEventListener and askPermission do their work on
 * the UI thread through runOnUiThread. checkPermission instead wraps the check in a FutureTask run
 * on the UI thread, and it blocks the caller until the boolean is ready.
 */
package com.lorvimex.androidplugin.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PermissionPlugin {

    private static Activity _activity;
    private static boolean _isDebug = false;
    private static PermissionController _permissionController;
    private static FragmentManager _fm;
    /**
     * Used as a prefix in debug toasts.
     */
    private static String _tag = PermissionPlugin.class.getSimpleName();

    public PermissionPlugin() {
        _activity = UnityPlayer.currentActivity;
        // Each construction replaces the static activity and controller, so later static calls act
        // on the most recently created pair.
        _permissionController = new PermissionController();
    }

    /**
     * 초기화
     */
    public static  void init() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _fm =  _activity.getFragmentManager();
                // Because it is added with no container, the fragment has no view and serves only
                // to receive lifecycle and permission-result callbacks.
                _fm.beginTransaction().add(_permissionController, "_permissionController").commit();

                if(_isDebug) {
                    Toast.makeText(_activity, _tag + " init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 디버그 모드 설정
     * 0 - false
     * 1 - true
     * @param val
     */
    public static void setDebug(final int val) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any nonzero value enables debug; for example, 2 turns on toasts just as 1 does.
                if(val == 0) {
                    _isDebug = false;
                } else {
                    _isDebug = true;
                    Toast.makeText(_activity, _tag + " enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 콜백 설정 (메소드 먼저 설정해야 콜백 사용 가능)
     * @param iPermission
     */
    public static void setEventListener(final IPermission iPermission) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _permissionController.setEventListener(iPermission);
                // The debug flag is copied when the listener is set, so later setDebug calls reach
                // the controller only after setEventListener runs again.
                _permissionController.setDebug(_isDebug);

                if(_isDebug) {
                    Toast.makeText(_activity, _tag + " setEventListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 권한 요청
     */
    public static void askPermission(final String[] permissions) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer arrives later through HandlePermission on the listener, not as a
                // return value.
                _permissionController.askPermission(permissions);
                if(_isDebug) {
                    Toast.makeText(_activity, _tag + " askPermission " , Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 권한 확인
     * return true: 권한 있음 false: 권한 없음
     */
    public static boolean checkPermission(final String[] permissions) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_isDebug) {
                    Toast.makeText(_activity, _tag + " checkPermission...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Stays false if the wait is interrupted or the check throws, so any failure reads as not
        // granted.
        boolean status = false;

        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return _permissionController.checkPermision(permissions);
            }
        });

        // Fragment access happens on the UI thread, and the debug toast above is posted first.
        _activity.runOnUiThread(futureResult);

        try {
            // get blocks the calling thread until the UI thread has run the task.
            status = futureResult.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return status;
    }
}
