// Stands in for the Meiqia customer-service SDK's configuration. A plain stand-in for this
// app's host: init answers with a client id derived from the app key (or a failure for an
// empty key), and the conversation screen's lifecycle is passed on to the registered callback.
package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;

public class MQConfig {
    private static final String TAG = "stub.meiqia";
    private static final int EMPTY_KEY_CODE = 400;

    private static MQActivityLifecycleCallback lifecycleCallback;
    private static Application watchedApplication;
    private static final Forwarder FORWARDER = new Forwarder();

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        watch(context);
        final boolean emptyKey = appKey == null || appKey.isEmpty();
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

    private static synchronized MQActivityLifecycleCallback callback() {
        return lifecycleCallback;
    }

    /** Listens to the application's activities, so conversation screens reach the callback. */
    private static synchronized void watch(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : null;
        if (!(appContext instanceof Application) || appContext == watchedApplication) {
            return;
        }
        if (watchedApplication != null) {
            watchedApplication.unregisterActivityLifecycleCallbacks(FORWARDER);
        }
        watchedApplication = (Application) appContext;
        watchedApplication.registerActivityLifecycleCallbacks(FORWARDER);
    }

    private static class Forwarder implements Application.ActivityLifecycleCallbacks {
        private static MQActivityLifecycleCallback target(Activity activity, String event) {
            if (!(activity instanceof MQConversationActivity)) {
                return null;
            }
            Log.i(TAG, "conversation " + event);
            return callback();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MQActivityLifecycleCallback cb = target(activity, "created");
            if (cb != null) {
                cb.onActivityCreated((MQConversationActivity) activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MQActivityLifecycleCallback cb = target(activity, "started");
            if (cb != null) {
                cb.onActivityStarted((MQConversationActivity) activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MQActivityLifecycleCallback cb = target(activity, "resumed");
            if (cb != null) {
                cb.onActivityResumed((MQConversationActivity) activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MQActivityLifecycleCallback cb = target(activity, "paused");
            if (cb != null) {
                cb.onActivityPaused((MQConversationActivity) activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MQActivityLifecycleCallback cb = target(activity, "stopped");
            if (cb != null) {
                cb.onActivityStopped((MQConversationActivity) activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MQActivityLifecycleCallback cb = target(activity, "save state");
            if (cb != null) {
                cb.onActivitySaveInstanceState((MQConversationActivity) activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MQActivityLifecycleCallback cb = target(activity, "destroyed");
            if (cb != null) {
                cb.onActivityDestroyed((MQConversationActivity) activity);
            }
        }
    }
}
