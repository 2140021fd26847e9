/*
 * Lets a Flutter plugin open the system content picker for images and get back the picked file's
 * path or an error message. pickImage stores both callbacks and starts the picker. The host must
 * route activity results to onActivityResult, which matches the fixed request code, turns the
 * returned URI into a path and calls one callback. Each pick overwrites the stored callbacks, so
 * only the latest caller is answered.
 */
package com.example.strategy.image;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import io.flutter.plugin.common.PluginRegistry;

public class ImagePicker implements PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener {
    private static final int requestGallery = 1101;
    private ErrorCallback errorCallback;
    private SuccessCallback successCallback;

    public void pickImage(Activity activity, SuccessCallback successCallback, ErrorCallback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, requestGallery);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == requestGallery){
            // A cancelled pick reaches neither callback.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getData() != null) {
                    String imagePath = CookieUtils.getPathFromUri(intent.getData());
                    if (!TextUtils.isEmpty(imagePath)) {
                        this.successCallback.onSuccess(imagePath);
                        return false;
                    } else {
                        this.errorCallback.onError("文件路径不正确","");
                        return false;
                    }
                } else {
                    this.errorCallback.onError("未选择图片","");
                }
            }
        }
        // Every branch returns false, so the result is never marked as consumed and other
        // registered listeners still receive it.
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    @FunctionalInterface
    public interface SuccessCallback {
        void onSuccess(String path);
    }

    @FunctionalInterface
    public interface ErrorCallback {
        void onError(String msg, String code);
    }
}
