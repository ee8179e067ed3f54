/*
 * Headless fragment that checks and requests Android runtime permissions and reports one combined
 * outcome through an IPermission callback. askPermission stores the requested array and calls
 * requestPermissions with a fixed request code. The platform later delivers
 * onRequestPermissionsResult, which matches the results against that stored array and passes a
 * single boolean to the listener set by setEventListener. checkPermision also overwrites the
 * stored array, so the array used to evaluate a result is whichever one was stored last.
 */
package com.lorvimex.androidplugin.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

@SuppressLint("NewApi")
public class PermissionController extends Fragment {

    private Activity _activity;
    private  IPermission _iPermission = null;
    private boolean _isDebug = false;

    /**
     * Marks this fragment's own requests; results carrying any other code go to the superclass
     * handler.
     */
    private static final int REQUEST_PERMISSION_CODE = 7723;
    private String[] _permissions;

    /**
     * Fragment Life Cycle Method
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }

    private void getActivityInstance()
    {
        if(_activity == null)
        {
            // Caches only the first non-null activity; getActivity returns null while the fragment
            // is detached.
            _activity = getActivity();
        }
    }

    /**
     * 권한 콜백 설정
     * @param iPermission
     */
    public void setEventListener(IPermission iPermission) {
        _iPermission = iPermission;
    }

    public boolean checkPermision(String[] permissions) {
        _permissions = permissions;

        for (String permission : _permissions) {
            // Returns false at the first permission not granted; an empty array yields true
            // because the loop never runs.
            if (PermissionChecker.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 권한 요청
     * @param permissions
     */
    public void askPermission(String[] permissions)  {
        _permissions = permissions;
        requestPermissions(_permissions, REQUEST_PERMISSION_CODE);
    }

    public void setDebug(boolean isDebug)
    {
        _isDebug = isDebug;
    }

    /**
     * 권한 요청 결과 받기
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_CODE) {
            int permissionLength = permissions.length;
            boolean result = true;

            if(permissionLength > 0) {
                for (int i = 0; i < permissionLength; i++) {
                    for (int userPermission = 0; userPermission < _permissions.length; userPermission++) {
                        // Only names found in the stored array are judged. For example, a request
                        // for CAMERA returning grantResults [DENIED] sets result to false, while
                        // returned names absent from the array are ignored.
                        if (permissions[i].equals(_permissions[userPermission]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                           result = false;
                           break;
                        }
                    }
                }
            } else {
                // An empty result array counts as refusal.
                result = false;
            }

            // With no listener set, the outcome is dropped.
            if(_iPermission != null) {
                _iPermission.HandlePermission(result);
            }

        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
