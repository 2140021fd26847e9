// Stands in for the Meiqia customer-service SDK's configuration. A plain stand-in for this
// app's host: init answers with a client id derived from the app key (or a failure for an
// empty key); the conversation screen reports its lifecycle to the registered callback.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;

public class MQConfig {
    private static final String TAG = "stub.meiqia";
    private static final int EMPTY_KEY_CODE = 400;

    private static MQActivityLifecycleCallback lifecycleCallback;

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        final boolean emptyKey = appKey == null || appKey.isEmpty();
        // Computed locally, not issued by Meiqia's service: key "a" has hashCode 97, giving
        // "client-61", and the same key always gives the same id.
        final String clientId = emptyKey ? null : "client-" + Integer.toHexString(appKey.hashCode());
        Log.i(TAG, emptyKey ? "init failed: empty app key" : "init appKey=" + appKey + " clientId=" + clientId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (emptyKey) {
                    callback.onFailure(EMPTY_KEY_CODE, "app key is empty");
                } else {
                    callback.onSuccess(clientId);
                }
            }
        });
    }

    public static synchronized void setActivityLifecycleCallback(MQActivityLifecycleCallback callback) {
        lifecycleCallback = callback;
        Log.i(TAG, "setActivityLifecycleCallback " + (callback != null ? "set" : "cleared"));
    }

    /** The callback that the conversation screen reports its lifecycle to. */
    public static synchronized MQActivityLifecycleCallback getActivityLifecycleCallback() {
        return lifecycleCallback;
    }
}
