/*
 * Tests the two ad platform views, "topon.native.view" and "topon.banner.view", created as Flutter
 * would create them. The controller builds a view in the harness's main activity, and the test
 * adds it under the content view. Events then arrive in dart.received on a per-view channel named
 * after the view type and view id. Heights come through didHeight, and failures and dismissals
 * collapse ad_container to height 0. One test drives NativeAdViewRenderer directly with an express
 * ad.
 */
package com.example.strategy.java.expand.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.example.strategy.Dart;
import com.stalemate.basis.strategy.R;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private Dart dart;
    private String channel;

    @Before
    public void start() {
        dart = new Dart();
    }

    private void initSdk() {
        dart.call("topon.method", "initSDK", Dart.map("key", "k", "sec", "s", "appName", "a", "appChannel", ""));
    }

    private View show(String viewType, Map<String, Object> arguments) {
        // The per-view channel is the view type, "_", and the id the controller will assign next.
        // It must be read before createView uses that id.
        channel = viewType + "_" + dart.engine.getPlatformViewsController().peekNextId();
        PlatformView view = dart.engine.getPlatformViewsController().createView(dart.main.get(), viewType, arguments);
        ((ViewGroup) dart.main.get().findViewById(android.R.id.content)).addView(view.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // After the view joins the layout, idling 100 ms lets loading and measuring finish, so the
        // events are in place when show returns.
        Dart.idle(100);
        return view.getView();
    }

    private String event(int index) {
        return dart.received.get(index);
    }

    private int height(int index) {
        String event = event(index);
        assertTrue(event, event.startsWith(channel + " didHeight "));
        // Pulls the digits of the "height" field out of the event JSON; a payload like
        // {"id":"b1","height":"50"} gives 50.
        return Integer.parseInt(event.replaceAll(".*\"height\":\"(\\d+)\".*", "$1"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void nativeViewLoadsRendersAndReportsItsHeight() {
        initSdk();
        View view = show("topon.native.view", Dart.map("id", "n1", "w", 360.0));
        // A native view sends exactly didSuccess then didHeight, and its title and button take the
        // texts of the sample ad.
        assertEquals(2, dart.received.size());
        assertEquals(channel + " didSuccess {\"id\":\"n1\"}", event(0));
        assertTrue(height(1) > 0);
        assertEquals("Sample ad", text(view, R.id.native_ad_title));
        assertEquals("Open", text(view, R.id.native_ad_install_btn));
    }

    @Test
    public void bannerViewLoadsShowsAndReportsItsHeight() {
        initSdk();
        show("topon.banner.view", Dart.map("id", "b1", "w", 320.0, "h", 50.0));
        assertEquals(Arrays.asList(channel + " didShow {\"id\":\"b1\",\"scene\":\"9\"}",
                channel + " didSuccess {\"id\":\"b1\"}"), dart.received.subList(0, 2));
        // With h 50 given, didShow (scene "9") and didSuccess come first, then a height of 50, and
        // nothing more.
        assertEquals(50, height(2));
        assertEquals(3, dart.received.size());
    }

    @Test
    public void bannerHeightFollowsTheWidthWhenNoneIsGiven() {
        initSdk();
        show("topon.banner.view", Dart.map("id", "b1", "w", 320.0));
        // With only w given the height is derived from it: width 320 reports 48.
        assertEquals(48, height(2));
    }

    @Test
    public void viewWithoutIdSendsASingleIdError() {
        initSdk();
        show("topon.native.view", Dart.map("w", 360.0));
        Dart.idle(1000);
        // With no id the view sends a single didError with "null" as the id and a fixed message. A
        // further second adds nothing.
        assertEquals(Arrays.asList(channel + " didError {\"id\":\"null\",\"message\":\"广告位ID错误\"}"), dart.received);
    }

    @Test
    public void loadFailureBeforeInitSdkSendsTheSdkMessageAndCollapsesTheView() {
        for (String viewType : new String[]{"topon.native.view", "topon.banner.view"}) {
            dart.received.clear();
            View view = show(viewType, Dart.map("id", "x1", "w", 360.0));
            assertEquals(Arrays.asList(channel + " didError {\"id\":\"x1\",\"message\":\"code:1001,desc:SDK is not "
                    + "initialised: call ATSDK.init with an app id and key first\"}"), dart.received);
            // Before initSDK both view types report the ad SDK's error and set ad_container's
            // height to 0 so the view takes no space.
            assertEquals(0, view.findViewById(R.id.ad_container).getLayoutParams().height);
        }
    }

    @Test
    public void nativeCloseControlCollapsesTheViewAndSendsDidDislike() {
        initSdk();
        View view = show("topon.native.view", Dart.map("id", "n1", "w", 360.0));
        // The close control is found by the tag "ad_close". Clicking it sends didDislike as the
        // third event and collapses the container.
        assertTrue(view.findViewWithTag("ad_close").performClick());
        Dart.idle(100);
        assertEquals(channel + " didDislike {\"id\":\"n1\"}", event(2));
        assertEquals(0, view.findViewById(R.id.ad_container).getLayoutParams().height);
    }

    @Test
    public void expressAdWithoutAMediaViewRendersWithItsFieldsHidden() {
        NativeAdViewRenderer renderer = new NativeAdViewRenderer(dart.main.get());
        View view = renderer.createView(dart.main.get(), 8);
        // The anonymous ad overrides only isNativeExpress, so every other field keeps its default.
        // Rendering must hide the title and leave the media area empty.
        renderer.renderAdView(view, new CustomNativeAd() {
            @Override
            public boolean isNativeExpress() {
                return true;
            }
        });
        assertEquals(View.GONE, view.findViewById(R.id.native_ad_title).getVisibility());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.native_ad_content_image_area)).getChildCount());
    }

    @Test
    public void removeAnswersDetachesTheViewAndSendsDidRemove() {
        initSdk();
        View view = show("topon.banner.view", Dart.map("id", "b1", "w", 320.0, "h", 50.0));
        dart.received.clear();
        // remove answers null, detaches the view from its parent and sends didRemove with an empty
        // payload after the trailing space.
        assertNull(dart.call(channel, "remove", null));
        assertNull(view.getParent());
        assertEquals(Arrays.asList(channel + " didRemove "), dart.received);
    }
}
