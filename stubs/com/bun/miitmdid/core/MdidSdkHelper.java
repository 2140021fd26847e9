// Stands in for the MSA OAID SDK's entry point. A plain stand-in for this app's host:
// the device's OAID is the Java system property "device.oaid"; without it the device
// reports no support.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static final String TAG = "stub.msa";
    private static final String OAID_PROPERTY = "device.oaid";
    private static final int RESULT_DELAYED = 1008614;
    private static final int NOT_SUPPORTED = 1008612;

    /**
     * isLog is ignored and every call is logged, whereas in the MSA SDK this flag switches the
     * SDK's own logging.
     */
    public static int InitSdk(Context context, boolean isLog, final IIdentifierListener listener) {
        final String oaid = System.getProperty(OAID_PROPERTY);
        if (oaid == null || oaid.isEmpty()) {
            Log.i(TAG, "InitSdk not supported code=" + NOT_SUPPORTED);
            return NOT_SUPPORTED;
        }
        Log.i(TAG, "InitSdk supported code=" + RESULT_DELAYED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Log.i(TAG, "OnSupport oaid=" + oaid);
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        });
        return RESULT_DELAYED;
    }
}
