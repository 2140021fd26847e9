// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.core.api;

import android.content.Context;

import com.anythink.core.standin.StandIn;

public final class ATSDK {

    private ATSDK() {
    }

    /**
     * Records the app id and key. An empty id or key leaves the stand-in uninitialised, so every
     * later load fails as before init.
     */
    public static void init(Context context, String appId, String appKey) {
        StandIn.init(appId, appKey);
    }

    public static void setAdLogoVisible(boolean visible) {
        StandIn.log("setAdLogoVisible " + visible);
    }

    public static void setNetworkLogDebug(boolean debug) {
        StandIn.log("setNetworkLogDebug " + debug);
    }
}
