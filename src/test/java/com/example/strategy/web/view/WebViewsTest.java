/*
 * Robolectric tests of the two web platform views, "com.plugin.web.view" and "com.lele.web.view",
 * whose script bridges are CookieWebView and GameWebView objects. create() builds a view through
 * the engine's platform views controller with a jsChannelName parameter, attaches it under the
 * activity content and drives a finished page load. Each view then talks to Dart on a channel
 * named after its view type plus "." plus its id, so the first view uses ".0". Calls on that
 * channel drive loading, cookies and refresh, and script bridge calls are forwarded to Dart.
 * dispose destroys the WebView and leaves the channel.
 */
package com.example.strategy.web.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.example.strategy.Dart;
import com.stalemate.basis.strategy.R;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

    private final Dart dart = new Dart();

    private WebView create(String viewType, String jsChannelName) {
        View view = dart.engine.getPlatformViewsController()
                .createView(dart.main.get(), viewType, Dart.map("jsChannelName", jsChannelName)).getView();
        dart.main.get().<ViewGroup>findViewById(android.R.id.content).addView(view);
        WebView web = view.findViewById(R.id.web_view);
        // Drives the client's callbacks as a successful load before the test starts; the tests
        // then find onCreaded with an empty argument in dart.received.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        Dart.idle(0);
        return web;
    }

    @Test
    public void cookieViewLoadsSetsCookiesRefreshesAndPassesThePageOn() {
        WebView web = create("com.plugin.web.view", "page");
        ShadowWebView shadow = shadowOf(web);
        String url = "https://example.org/a";
        assertTrue(dart.received.contains("com.plugin.web.view.0 onCreaded "));

        // load loads the URL and sends onPageStarted and a setTitle call to Dart.
        dart.call("com.plugin.web.view.0", "load", Dart.map("url", url));
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(dart.received.contains("com.plugin.web.view.0 onPageStarted " + url));
        assertTrue(dart.received.stream().anyMatch(s -> s.startsWith("com.plugin.web.view.0 setTitle")));

        // Cookies arrive as a name-value map and are set for the loaded URL. onRefresh reloads
        // that URL, so a second onPageStarted appears.
        dart.call("com.plugin.web.view.0", "setCookies", Dart.map("cookies", Dart.map("sid", "42", "lang", "zh")));
        dart.call("com.plugin.web.view.0", "onRefresh", null);
        assertEquals(2, dart.received.stream().filter(s -> s.contains("onPageStarted " + url)).count());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("sid=42") && cookies.contains("lang=zh"));

        // isInstall true is passed to the page as 1 through a javascript: URL.
        dart.call("com.plugin.web.view.0", "CheckInstall_Return", Dart.map("isInstall", true));
        assertEquals("javascript:CheckInstall_Return(1)", shadow.getLastLoadedUrl());

        ((CookieWebView) shadow.getJavascriptInterface("android")).setJsContent("share", "hi");
        ((CookieWebView) shadow.getJavascriptInterface("page")).setJsContent("share", "hi");
        // Both the fixed "android" bridge and the one named by jsChannelName forward share with
        // its content to Dart, so the same message arrives twice.
        Dart.idle(0);
        assertEquals(2, dart.received.stream().filter("com.plugin.web.view.0 share hi"::equals).count());
    }

    @Test
    public void gameViewLoadsWithoutPageStartAndPassesBrowserOn() throws Exception {
        WebView web = create("com.lele.web.view", "game");
        assertTrue(dart.received.contains("com.lele.web.view.0 onCreaded "));

        // A refresh from the page before any URL is loaded shows a toast instead of reloading.
        fromScript(() -> ((GameWebView) shadowOf(web).getJavascriptInterface("game")).setJsContent("refresh", ""));
        assertEquals("URL为空", ShadowToast.getTextOfLatestToast());
        dart.call("com.lele.web.view.0", "load", Dart.map("url", "https://example.com/g"));
        assertEquals("https://example.com/g", shadowOf(web).getLastLoadedUrl());
        assertTrue(dart.received.stream().anyMatch(s -> s.startsWith("com.lele.web.view.0 setTitle")));
        // Unlike the cookie view, this view sends no onPageStarted on load.
        assertFalse(dart.received.stream().anyMatch(s -> s.contains("onPageStarted")));

        String json = "{\"url\":\"https://example.org/b\"}";
        ((GameWebView) shadowOf(web).getJavascriptInterface("game")).Browser(json);
        // Browser forwards its JSON argument to Dart unchanged.
        Dart.idle(0);
        assertTrue(dart.received.contains("com.lele.web.view.0 Browser " + json));
    }

    @Test
    public void emptyUrlLoadsNothingAndThePageCanRefreshFromItsScriptThread() throws Exception {
        WebView web = create("com.plugin.web.view", "page");
        CookieWebView page = (CookieWebView) shadowOf(web).getJavascriptInterface("android");
        dart.call("com.plugin.web.view.0", "load", Dart.map("url", ""));
        // An empty URL is not loaded at all, so the WebView has no last loaded URL.
        assertNull(shadowOf(web).getLastLoadedUrl());
        fromScript(() -> page.setJsContent("refresh", "x"));
        assertEquals("URL为空", ShadowToast.getTextOfLatestToast());

        dart.call("com.plugin.web.view.0", "load", Dart.map("url", "https://example.org/a"));
        // After a real URL is loaded, a refresh from the script thread reloads it, giving a second
        // onPageStarted.
        fromScript(() -> page.setJsContent("refresh", "x"));
        assertEquals(2, dart.received.stream().filter(s -> s.contains("onPageStarted https://example.org/a")).count());
    }

    /**
     * The page's bridge calls come on a thread of their own, without a looper.
     */
    private static void fromScript(Runnable call) throws InterruptedException {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. Without the handler, a throw on the bridge thread would be lost and the test
        // would pass.
        Throwable[] thrown = {null};
        Thread bridge = new Thread(call);
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        bridge.join();
        // Joining before the idle lets main-thread work posted by the bridge, such as the toast,
        // run before the caller asserts.
        Dart.idle(0);
        assertNull(thrown[0]);
    }

    @Test
    public void disposedViewsDestroyTheirPageAndLeaveTheirChannel() {
        for (String viewType : new String[]{"com.plugin.web.view", "com.lele.web.view"}) {
            PlatformView view = dart.engine.getPlatformViewsController().createView(dart.main.get(), viewType,
                    Dart.map("jsChannelName", "page"));
            // peekNextId() is the id the next view would get, so minus one is the id just used.
            String channel = viewType + "." + (dart.engine.getPlatformViewsController().peekNextId() - 1);
            view.dispose();
            assertTrue(shadowOf((WebView) view.getView().findViewById(R.id.web_view)).wasDestroyCalled());
            // After dispose the channel no longer answers.
            assertEquals("no reply", dart.call(channel, "onRefresh", null));
        }
    }

    @Test
    public void pageFileInputGetsThePickedFileOrNull() {
        WebView web = create("com.plugin.web.view", "page");
        Activity activity = dart.main.get();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/3");

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // OK with data hands the callback a one-element array holding the picked URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel hands the callback null, so the second file chooser still gets an answer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
    }
}
