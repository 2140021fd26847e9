// Stands in for the Umeng analytics agent. A plain stand-in for this app's host:
// it records the page collection mode and logs it.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "stub.umeng";

    private static PageMode pageMode = PageMode.AUTO;

    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.i(TAG, "setPageCollectionMode mode=" + mode);
    }
}
