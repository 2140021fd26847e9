// Stands in for the Umeng analytics agent. A plain stand-in for this app's host:
// it logs the page collection mode.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "stub.umeng";

    /**
     * Only AUTO and MANUAL here; Umeng's PageMode also has LEGACY_AUTO and LEGACY_MANUAL.
     */
    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(TAG, "setPageCollectionMode mode=" + mode);
    }
}
