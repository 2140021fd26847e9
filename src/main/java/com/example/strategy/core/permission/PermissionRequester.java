/*
 * Picks the image permission by API level, READ_MEDIA_IMAGES from API 33 (TIRAMISU) on and
 * READ_EXTERNAL_STORAGE before. It calls the callback at once, exactly once per call, without
 * waiting for the user. Flag 0 only means a request was made; the user's answer reaches the
 * activity's onRequestPermissionsResult under requestCode.
 */
package com.example.strategy.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the permission to read the user's images; asks for it from the activity when it is not
 * held, and reports flag 0 for this call.
 */
public class PermissionRequester {

    public void requestPermission(int requestCode, Activity activity, PermissionCallback callback) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(1);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            callback.onSuccess(0);
        }
    }

    public interface PermissionCallback {
        /**
         * @param flag 1 when the permission is held, 0 when it was asked for
         */
        void onSuccess(int flag);
    }
}
