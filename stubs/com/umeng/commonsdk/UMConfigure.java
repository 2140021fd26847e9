// Stands in for the Umeng common SDK configuration. A plain stand-in for this app's host:
// it logs its set-up and what it would report. The OAID it answers is the Java
// system property "device.oaid", or null.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    private static final String TAG = "stub.umeng";
    private static final String OAID_PROPERTY = "device.oaid";

    /**
     * Umeng also defines DEVICE_TYPE_BOX, which this stub lacks.
     */
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled enabled=" + enabled);
    }

    public static void preInit(Context context, String key, String channelName) {
        Log.i(TAG, "preInit appKey=" + key + " channel=" + channelName);
    }

    /**
     * pushSecret is ignored here, whereas Umeng's init passes it to its push service.
     */
    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        Log.i(TAG, "init appKey=" + key + " channel=" + channelName + " deviceType=" + type);
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        String value = System.getProperty(OAID_PROPERTY);
        final String oaid = (value == null || value.isEmpty()) ? null : value;
        Log.i(TAG, "getOaid oaid=" + oaid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetOaid(oaid);
                }
            }
        });
    }
}
