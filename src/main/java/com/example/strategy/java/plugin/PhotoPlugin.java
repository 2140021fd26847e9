/*
 * Lets Dart pick an image from the gallery over the "flutter.plugin.photo" channel. The engine
 * lifecycle creates and releases the channel. The activity lifecycle stores the
 * ActivityPluginBinding and registers the ImagePicker as both activity-result and
 * permission-result listener, which is how the picker gets its results back. A photo_select call
 * first asks PermissionRequester for permission and then hands the call's Result to the picker.
 */
package com.example.strategy.java.plugin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.strategy.image.ImagePicker;
import com.example.strategy.core.permission.PermissionRequester;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhotoPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * One picker serves the whole plugin lifetime; it is both the listener added to the binding
     * and the object that performs the picks.
     */
    private ImagePicker pickerHandler;
    private MethodChannel channel;
    private ActivityPluginBinding binding;
    private Activity activity;

    public PhotoPlugin() {
        pickerHandler = new ImagePicker();
    }

    /**
     * Mirrors addListeners, and like it does nothing until an activity binding has been stored.
     */
    private void removeListeners() {
        if (binding != null) {
            binding.removeActivityResultListener(pickerHandler);
            binding.removeRequestPermissionsResultListener(pickerHandler);
        }
    }
    private void addListeners() {
        if (binding != null) {
            binding.addActivityResultListener(pickerHandler);
            binding.addRequestPermissionsResultListener(pickerHandler);
        }
    }

    /**
     * Clearing the handler stops the messenger from routing further calls to this object after
     * engine detachment.
     */
    private void releaseChannel() {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The activity is cached for photo_select, which passes it to both the permission request
        // and the picker.
        this.binding = binding;
        activity = binding.getActivity();
        addListeners();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter.plugin.photo");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        removeListeners();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach;
        // onReattachedToActivityForConfigChanges later adds the listeners again on the new
        // binding.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        releaseChannel();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("photo_select".equals(call.method)) {
            // The picker opens only when the callback reports flag 1; otherwise the call gets an
            // error. Other methods on this channel get no reply.
            new PermissionRequester().requestPermission(15, activity, new PermissionRequester.PermissionCallback() {
                @Override
                public void onSuccess(int flag) {
                    if (1 == flag) {
                        // The picker gets Result.success as its result callback and an error
                        // callback that reorders its (message, code) arguments into
                        // Result.error(code, message, null).
                        pickerHandler.pickImage(activity,
                                result::success,
                                (msg, code) ->
                                        result.error(code, msg, null));
                    } else {
                        result.error("-1", "没有相册权限", null);
                    }
                }
            });
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
