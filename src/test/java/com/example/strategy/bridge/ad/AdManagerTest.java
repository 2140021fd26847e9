/*
 * Drives the "topon.method" channel end to end through the Dart harness. It checks the activities
 * started, the ad SDK's log lines under "stub.topon", and the events sent back to Dart, which
 * dart.received records as "channel method json" strings. Each test builds a fresh harness after
 * pointing the application at the resource APK. Most flows call initSDK first; without it every
 * load reaches Dart as didError carrying SDK_ERROR. Screens are brought up one at a time with
 * Dart.launchNext, and delayed work is checked by advancing Dart.idle by exact amounts.
 */
package com.example.strategy.bridge.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.strategy.Dart;
import com.example.strategy.ad.manager.RewardTipsManager;
import com.example.strategy.java.expand.widgets.BottomTipView;
import com.example.strategy.java.expand.widgets.RewardActivity;
import com.example.strategy.java.expand.widgets.SplashActivity;
import com.example.strategy.java.expand.widgets.TopTipView;
import com.stalemate.basis.strategy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Error text the ad SDK gives for any load tried before initSDK. Video errors wrap it again
     * with code, message and adInfo fields.
     */
    private static final String SDK_ERROR =
            "code:1001,desc:SDK is not initialised: call ATSDK.init with an app id and key first";

    private Dart dart;

    @Before
    public void startWithChannelConfig() throws Exception {
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The APK named by android_resource_apk supplies the channel file, so the adLog event
        // carries its site_id 1001 and soft_id 2002.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = config.getProperty("android_resource_apk");
        dart = new Dart();
    }

    private Object topon(String method, Object arguments) {
        return dart.call("topon.method", method, arguments);
    }

    /**
     * initSDK must answer true; tests that skip this helper see every load fail with SDK_ERROR.
     */
    private void initSdk() {
        assertEquals(true, topon("initSDK", Dart.map("key", "k", "sec", "s", "appName", "a", "appChannel", "")));
    }

    /**
     * gravity selects how the tips text appears: 1 gives a top view and 2 a bottom view inside the
     * ad activity, and 0 gives a toast.
     */
    private void showVideo(String id, int gravity, String tips) {
        topon("showVideo", Dart.map("id", id, "scene", "s", "tips", tips, "gravity", gravity, "delaySecond", 3));
    }

    /**
     * Collects, in logging order, only what the ad SDK logged under "stub.topon", so a test can
     * see which loads and shows it was asked for.
     */
    private static List<String> stubLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stub.topon")) {
            logs.add(item.msg);
        }
        return logs;
    }

    /**
     * Clicks the view tagged "ad" in the activity's window. It then calls Dart.idle(0) so the
     * click's queued callbacks reach dart.received before the caller asserts.
     */
    private static void tap(Activity activity) {
        assertTrue(activity.getWindow().getDecorView().findViewWithTag("ad").performClick());
        Dart.idle(0);
    }

    /**
     * Tips use a custom toast layout, so the text is read from its tv_text view.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void initSdkThenCachePreloadsSilentlyAndSplashReusesThePreloadedAd() {
        initSdk();
        assertEquals(true, topon("cache", Dart.map("type", "6", "id", "sp1")));
        assertTrue(stubLogs().contains("init with app id k"));
        // cache only preloads: the last log line is the splash load, and nothing has been sent to
        // Dart yet.
        assertTrue(stubLogs().toString(), stubLogs().get(stubLogs().size() - 1).startsWith("splash sp1 loaded"));
        assertTrue(dart.received.isEmpty());

        topon("showSplash", Dart.map("id", "sp1"));
        assertTrue(Dart.launchNext() instanceof SplashActivity);
        // A single load line after showing proves the splash reused the cached ad instead of
        // loading again.
        assertEquals(1, stubLogs().stream().filter(m -> m.startsWith("splash sp1 loaded")).count());
        assertTrue(stubLogs().contains("splash sp1 show"));
        // Splash events go to "topon.splash.view", not the method channel, and didShow reports
        // scene "9" although no scene was passed.
        assertEquals(Arrays.asList("topon.splash.view didShow {\"id\":\"sp1\",\"scene\":\"9\"}",
                "topon.splash.view didSuccess {\"id\":\"sp1\"}"), dart.received);
    }

    @Test
    public void showVideoBeforeInitSdkReportsTheSdkErrorAndOffersTheCloseButton() {
        assertEquals(true, topon("showVideo", Dart.map("id", "v1", "scene", "s")));
        Activity reward = Dart.launchNext();
        assertTrue(reward instanceof RewardActivity);
        // The video error nests SDK_ERROR inside its own message with code 1001 and adInfo
        // "8_4_v1", which ends with the placement id.
        assertEquals(Arrays.asList("topon.method.video didError {\"id\":\"v1\",\"message\":\"code:1001,message:"
                + SDK_ERROR + ",adInfo:8_4_v1\"}"), dart.received);
        // After the failed load the reward screen's tv_close control is visible. Clicking it
        // finishes the screen and sends didClose with ecpm "0" as the second event.
        View close = reward.findViewById(R.id.tv_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        assertTrue(close.performClick());
        Dart.idle(0);
        assertTrue(reward.isFinishing());
        assertEquals("topon.method.video didClose {\"id\":\"v1\",\"ecpm\":\"0\"}", dart.received.get(1));
    }

    @Test
    public void aRewardScreenDestroyedWithoutFinishingStopsWatchingOtherScreens() {
        topon("showVideo", Dart.map("id", "v1", "scene", "s"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric takes the screen through destroy without calling finish(), so isFinishing
        // stays false.
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().pause().stop().destroy().get();
        assertFalse(reward.isFinishing());
        // Reads the application's private lifecycle callback list by reflection; the destroyed
        // reward screen must no longer be registered there.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        assertFalse(callbacks.contains(reward));
    }

    @Test
    public void showVideoAfterInitSdkPlaysTheAdWithATopTipAndReportsEachStep() throws Exception {
        initSdk();
        showVideo("v1", 1, "Watch to the end");
        Activity reward = Dart.launchNext();
        assertTrue(reward instanceof RewardActivity);
        Activity ad = Dart.launchNext();
        assertTrue(ad instanceof com.qq.e.ads.ADActivity);
        // Four events arrive before any interaction, in this order: didSuccess, an adLog with the
        // channel fields, didShow with the caller's scene "s", and didRewardVerify.
        assertEquals(4, dart.received.size());
        assertEquals("topon.method.video didSuccess {\"id\":\"v1\"}", dart.received.get(0));
        String adLog = dart.received.get(1);
        assertTrue(adLog, adLog.startsWith("topon.method adLog "));
        // The adLog payload is the JSON after "adLog " and carries the channel file's ids plus the
        // ad id, type "4" and the scene.
        JSONObject log = new JSONObject(adLog.substring("topon.method adLog ".length()));
        assertEquals("1001", log.getString("site_id"));
        assertEquals("2002", log.getString("soft_id"));
        assertEquals("v1", log.getString("ad_code"));
        assertEquals("4", log.getString("ad_type"));
        assertEquals("s", log.getString("ad_position"));
        assertEquals("topon.method.video didShow {\"id\":\"v1\",\"scene\":\"s\"}", dart.received.get(2));
        assertEquals("topon.method.video didRewardVerify {\"id\":\"v1\"}", dart.received.get(3));
        // With gravity 1 a TopTipView sits in the ad activity's own window, and its text begins
        // with the tips argument.
        View tip = ad.getWindow().getDecorView().findViewById(R.id.reward_tips);
        assertTrue(tip instanceof TopTipView);
        assertTrue(((TextView) tip.findViewById(R.id.window_text)).getText().toString().startsWith("Watch to the end"));

        tap(ad);
        assertEquals("topon.method.video didClick {\"id\":\"v1\"}", dart.received.get(4));
        // Finishing the ad activity also finishes the reward screen, removes the tip view and
        // sends didClose, for six events in total.
        ad.finish();
        Dart.idle(0);
        assertTrue(reward.isFinishing());
        assertNull(ad.getWindow().getDecorView().findViewById(R.id.reward_tips));
        assertEquals("topon.method.video didClose {\"id\":\"v1\",\"ecpm\":\"0\"}", dart.received.get(5));
        assertEquals(6, dart.received.size());
    }

    @Test
    public void videoTipsFollowGravityBottomViewOrToast() {
        initSdk();
        showVideo("v2", 2, "Bottom tip");
        Dart.launchNext();
        Activity ad = Dart.launchNext();
        // Gravity 2 puts a BottomTipView in the ad window instead.
        assertTrue(ad.getWindow().getDecorView().findViewById(R.id.reward_tips) instanceof BottomTipView);
        ad.finish();
        Dart.idle(0);

        showVideo("v3", 0, "Toast tip");
        Dart.launchNext();
        ad = Dart.launchNext();
        // Gravity 0 adds no tip view and shows the tips text as a toast.
        assertNull(ad.getWindow().getDecorView().findViewById(R.id.reward_tips));
        assertEquals("Toast tip", toastText());
        // The toast count is taken before the ad closes. Ten seconds after closing there must be
        // no new toast, so closing stops any pending tip.
        int shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        ad.finish();
        Dart.idle(10000);
        assertEquals(shown, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void showSplashShowsThenClosesAfterFiveSeconds() {
        initSdk();
        assertEquals(true, topon("showSplash", Dart.map("id", "sp1")));
        Activity splash = Dart.launchNext();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(Arrays.asList("topon.splash.view didShow {\"id\":\"sp1\",\"scene\":\"9\"}",
                "topon.splash.view didSuccess {\"id\":\"sp1\"}"), dart.received);
        // After 4000 ms the splash is still open and one more second closes it, so the close fires
        // at exactly five seconds and sends didClose as the third event.
        Dart.idle(4000);
        assertFalse(splash.isFinishing());
        Dart.idle(1000);
        assertTrue(splash.isFinishing());
        assertEquals("topon.splash.view didClose {\"id\":\"sp1\"}", dart.received.get(2));
        assertEquals(3, dart.received.size());
    }

    @Test
    public void showModelShowsTheInterstitialAndReportsClickAndClose() {
        initSdk();
        // An empty id still answers true, but it starts no activity and sends no event even a
        // second later.
        assertEquals(true, topon("showModel", Dart.map("id", "")));
        assertNull(Dart.launchNext());
        Dart.idle(1000);
        assertTrue(dart.received.isEmpty());

        topon("showModel", Dart.map("id", "m1"));
        Activity ad = Dart.launchNext();
        assertTrue(ad instanceof com.qq.e.ads.ADActivity);
        tap(ad);
        ad.finish();
        Dart.idle(0);
        assertEquals(Arrays.asList("topon.method.model didSuccess {\"id\":\"m1\"}",
                "topon.method.model didShow {\"id\":\"m1\"}", "topon.method.model didClick {\"id\":\"m1\"}",
                "topon.method.model didClose {\"id\":\"m1\"}"), dart.received);
    }

    @Test
    public void loadsBeforeInitSdkReachDartAsDidErrorWithTheSdkMessage() {
        topon("showModel", Dart.map("id", "m1"));
        assertNull(Dart.launchNext());
        assertEquals(Arrays.asList("topon.method.model didError {\"id\":\"m1\",\"message\":\"" + SDK_ERROR + "\"}"),
                dart.received);
        dart.received.clear();

        topon("showSplash", Dart.map("id", "sp1"));
        Activity splash = Dart.launchNext();
        // A splash whose load fails finishes at once and reports didError, then didClose.
        assertTrue(splash.isFinishing());
        assertEquals(Arrays.asList("topon.splash.view didError {\"id\":\"sp1\",\"message\":\"" + SDK_ERROR + "\"}",
                "topon.splash.view didClose {\"id\":\"sp1\"}"), dart.received);
    }

    @Test
    public void initAdpopSetsTheTypedTipConfig() {
        // initAdpop takes a JSON string, not a map. tipSwitch "1" turns typed tips on, and
        // firstTip is the text shown for type "1".
        assertEquals(true, topon("initAdpop", "{\"tipSwitch\":\"1\",\"firstTip\":\"Install it\",\"tipDelay\":\"2\"}"));
        RewardTipsManager.getInstance().showTypedTip("1");
        assertEquals("Install it", toastText());
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The repeat toast comes exactly 5000 ms after the first: none at 4999 ms, one more after
        // the next millisecond.
        Dart.idle(4999);
        assertEquals(1, toasts.size());
        Dart.idle(1);
        assertEquals(2, toasts.size());
        // Cancels the repeating tip before the config is replaced so it cannot add toasts to the
        // next count.
        RewardTipsManager.getInstance().cancelTip(null);

        // tipSwitch "0" turns typed tips off, so showTypedTip adds no toast.
        topon("initAdpop", "{\"tipSwitch\":\"0\",\"firstTip\":\"Install it\"}");
        RewardTipsManager.getInstance().showTypedTip("1");
        assertEquals(2, toasts.size());
    }
}
