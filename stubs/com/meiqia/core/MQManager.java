// Stands in for the Meiqia customer-service SDK's service manager. A plain stand-in for
// this app's host: it keeps whether the service is open and logs each change.
package com.meiqia.core;

import android.content.Context;
import android.util.Log;

public class MQManager {
    private static final String TAG = "stub.meiqia";
    private static MQManager instance;

    private boolean serviceOpen;

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    /**
     * Only sets the flag and logs, while the Meiqia SDK's call also connects to its message
     * service.
     */
    public synchronized void openMeiqiaService() {
        serviceOpen = true;
        Log.i(TAG, "service open");
    }

    public synchronized void closeMeiqiaService() {
        serviceOpen = false;
        Log.i(TAG, "service closed");
    }
}
