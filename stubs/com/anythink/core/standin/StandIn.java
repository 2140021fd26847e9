// Stand-in for the TopOn ad SDK, for this app's host: shared helpers of the stand-in (not SDK API).
package com.anythink.core.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.anythink.core.api.AdError;
import com.qq.e.ads.ADActivity;

public final class StandIn {
    public static final String TAG = "stub.topon";
    /** Tag of every placeholder ad view. */
    public static final String AD_TAG = "ad";

    public static final int COLOUR_REWARD_VIDEO = 0xFF1565C0;
    public static final int COLOUR_INTERSTITIAL = 0xFF6A1B9A;
    public static final int COLOUR_SPLASH = 0xFF2E7D32;
    public static final int COLOUR_BANNER = 0xFFEF6C00;
    public static final int COLOUR_NATIVE_IMAGE = 0xFF00897B;
    public static final int COLOUR_NATIVE_CLOSE = 0xFF616161;

    /** The full-screen ad that ADActivity shows, set by show(activity). */
    public interface FullScreenAd {
        int colour();

        void onShown();

        void onClicked();

        void onClosed();
    }

    private static volatile boolean initialised;
    private static FullScreenAd showing;

    private StandIn() {
    }

    public static void init(String id, String key) {
        initialised = !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
        if (initialised) {
            log("init with app id " + id);
        } else {
            log("init with empty app id or key, stays uninitialised (app id " + id + ")");
        }
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static AdError notInitialised() {
        return new AdError("1001", "SDK is not initialised: call ATSDK.init with an app id and key first");
    }

    public static AdError notReady() {
        return new AdError("1002", "no ad is ready: load one first");
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * A load: fails (posted) before ATSDK.init with the reason, otherwise fills (posted).
     */
    public static void load(final String what, final LoadFailure failure, final Runnable fill) {
        final boolean fills = initialised;
        post(() -> {
            if (fills) {
                log(what + " loaded");
                fill.run();
            } else {
                AdError error = notInitialised();
                log(what + " load failed: " + error.getFullErrorInfo());
                failure.onFailed(error);
            }
        });
    }

    public interface LoadFailure {
        void onFailed(AdError error);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** A solid-colour view with a readable word on it, tagged "ad". */
    public static TextView placeholder(Context context, String word, int colour) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(colour);
        view.setTag(AD_TAG);
        view.setClickable(true);
        return view;
    }

    /** Starts ADActivity from the given activity for this ad. */
    public static synchronized void showFullScreen(Activity activity, FullScreenAd ad) {
        showing = ad;
        activity.startActivity(new Intent(activity, ADActivity.class));
    }

    public static synchronized FullScreenAd showing() {
        return showing;
    }

    /** Drops the ad from the registry once its screen is closed. */
    public static synchronized void closed(FullScreenAd ad) {
        if (showing == ad) {
            showing = null;
        }
    }
}
