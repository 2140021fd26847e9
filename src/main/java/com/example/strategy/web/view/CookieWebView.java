/*
 * Hosts a WebView inside a swipe-to-refresh layout and connects it to Flutter through a
 * MethodChannel named after the view id. Page events (start, title, link clicks) and the page's
 * JavaScript calls go out through notifyFlutter, which posts invokeMethod onto the view's handler.
 * Calls from Flutter come back through onMethodCall to load a URL, report an install check,
 * reload, or set cookies. initChannel must run before any events can reach Flutter, because
 * notifyFlutter drops them while channel is null. File inputs in the page are answered by one
 * shared FileChooser, which adds itself to the Flutter engine to receive the picker's activity
 * result.
 */
package com.example.strategy.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.strategy.App;
import com.example.strategy.image.CookieUtils;
import com.stalemate.basis.strategy.R;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

public class CookieWebView extends FrameLayout implements MethodChannel.MethodCallHandler {

    private WebView webView;
    /**
     * Holds the last URL passed to loadUrl, even an empty one. Pull-to-refresh, Flutter's
     * "onRefresh" and the page's "refresh" all reload this value.
     */
    private String url;
    private MethodChannel channel;
    private Handler viewHandler;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The process-wide CookieManager is kept here so that Flutter's "setCookies" call can write
     * into it.
     */
    private CookieManager cookieManager;

    public CookieWebView(Context context) {
        this(context, null);
    }

    public CookieWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CookieWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view_game layout must contain swipe_refresh and web_view, because both are looked up
        // right after inflating.
        View.inflate(context, R.layout.view_game, this);
        this.refreshLayout = findViewById(R.id.swipe_refresh);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl(url);
            }
        });

        this.webView = findViewById(R.id.web_view);
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings mSettings = webView.getSettings();
        //支持js
        mSettings.setJavaScriptEnabled(true);
        // 将图片调整到适合webView的大小
        mSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        mSettings.setLoadWithOverviewMode(true);
        // Pages are always fetched from the network rather than from the HTTP cache.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setAllowFileAccess(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持自动加载图片
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        mSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Exposes this object's @JavascriptInterface method setJsContent to page scripts under the
        // name "android". initChannel may add a second name for it.
        webView.addJavascriptInterface(this, "android");

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebChromeClient webChromeClient = new WebChromeClient() {
            // A JavaScript alert becomes a long toast and is confirmed at once, so the page script
            // never waits on a dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Returning true commits to answering the callback, which FileChooser does with the
            // picked image or with null.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                handleFileChooser(filePathCallback);
                return true;
            }
        };

        webView.setWebChromeClient(webChromeClient);


        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                notifyFlutter("onPageStarted", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                notifyFlutter("setTitle", view.getTitle());

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An SSL error cancels the load instead of proceeding.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            // Every link the page follows is handed to Flutter, and the WebView does not navigate
            // itself. The page only changes if Flutter sends "load" back.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                notifyFlutter("navigationUrl", url);
                return true;
            }

        };

        webView.setWebViewClient(webViewClient);
    }

    /**
     * Uses the view's attached handler if there is one, otherwise a handler on the calling
     * thread's looper. The first choice is cached and reused.
     */
    private Handler getViewHandler() {
        if (viewHandler == null) {
            viewHandler = (getHandler() != null ? getHandler() : new Handler(Looper.myLooper()));
        }
        return viewHandler;
    }

    /**
     * Posting moves invokeMethod off the calling thread, for example the JavaScript bridge thread
     * that calls setJsContent. Events sent before initChannel are dropped.
     */
    private void notifyFlutter(String method, String val) {
        if (channel != null) {
            getViewHandler().post(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod(method, val);
                }
            });
        }
    }

    /**
     * The URL is stored before the empty check, so a later refresh retries the same value. An
     * empty URL only shows a toast.
     */
    public void loadUrl(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "URL为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Adding the plugin to the engine is what gives FileChooser the activity binding that open
     * relies on.
     */
    private void handleFileChooser(ValueCallback<Uri[]> filePathCallback) {
        App.getInstance().getFlutterEngine().getPlugins().add(fileChooser);
        fileChooser.open(filePathCallback);
    }

    /**
     * All instances share this single chooser, so only one callback can be pending at a time, and
     * each open replaces the previous one.
     */
    private static final FileChooser fileChooser = new FileChooser();

    /**
     * Opens the system picker for the page's file input and answers it with the picked image, or
     * null when the pick is cancelled. Results reach it through the engine's activity binding.
     */
    private static class FileChooser implements FlutterPlugin, ActivityAware, PluginRegistry.ActivityResultListener {
        /**
         * Request code that picks out the picker's result from other activity results.
         */
        private static final int requestChooser = 1102;
        private ActivityPluginBinding binding;
        private ValueCallback<Uri[]> callback;

        void open(ValueCallback<Uri[]> filePathCallback) {
            callback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            binding.getActivity().startActivityForResult(intent, requestChooser);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != requestChooser || callback == null) {
                return false;
            }
            boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            callback.onReceiveValue(picked ? new Uri[]{data.getData()} : null);
            callback = null;
            return true;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding activityBinding) {
            binding = activityBinding;
            binding.addActivityResultListener(this);
        }

        @Override
        public void onDetachedFromActivity() {
            binding.removeActivityResultListener(this);
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            onDetachedFromActivity();
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityBinding) {
            onAttachedToActivity(activityBinding);
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding pluginBinding) {
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding pluginBinding) {
        }
    }


    /**
     * Called when Flutter disposes the platform view: the channel lets go of this view and the
     * WebView is destroyed.
     */
    public void dispose() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        webView.destroy();
    }

    /**
     * Adds a second JavaScript name for this object. Then, only if the App's Flutter engine
     * exists, it creates the channel "com.plugin.web.view.<viewId>", registers all generated
     * plugins with that engine, and sends "onCreaded" with an empty value. If there is no engine,
     * no channel is created and every notification is dropped.
     */
    public void initChannel(String channelName, int viewId) {
        if (webView != null) {
            webView.addJavascriptInterface(this, channelName);
        }


        if (App.getInstance().getFlutterEngine() != null) {
            // 创建一个MethodChannel实例
            channel = new MethodChannel(App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger(), "com.plugin.web.view." + viewId);
            channel.setMethodCallHandler(this);
            GeneratedPluginRegistrant.registerWith(App.getInstance().getFlutterEngine());
            notifyFlutter("onCreaded", "");
        }

    }


    /**
     * Flutter侧调用的实际被执行的内容
     */
    @Override
    public void onMethodCall(final MethodCall call, MethodChannel.Result result) {
        // Each call is answered at once; none returns a value.
        result.success(null);

        // A "load" with a null or empty url argument is ignored. Otherwise the URL is stored and
        // loaded.
        if ("load".equals(call.method)) {
            if (TextUtils.isEmpty(call.argument("url"))) {
                return;
            }
            String url = call.argument("url");
            loadUrl(url);
        } else if ("CheckInstall_Return".equals(call.method)) {
            if (webView == null) {
                return;
            }
            // Posted to the WebView so the JavaScript call runs on its thread. The page's
            // CheckInstall_Return function receives 1 or 0.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    boolean isInstall = call.argument("isInstall");
                    webView.loadUrl("javascript:" + "CheckInstall_Return(" + (isInstall ? "1" : "0") + ")");

                }
            });

        } else if ("onRefresh".equals(call.method)) {
            loadUrl(url);
        } else if ("setCookies".equals(call.method)) {
            // Cookies are written for the URL currently shown. Before any page has loaded, getUrl
            // gives null.
            Map<String, String> cookies = call.argument("cookies");
            CookieUtils.setCookies(webView.getUrl(), cookieManager, cookies);
        }
    }

    /**
     * The page calls this on the bridge's own thread; the reload is posted to the UI thread.
     */
    @JavascriptInterface
    public void setJsContent(String method, String val) {
        // "refresh" reloads the stored URL. Any other method name and value is forwarded to
        // Flutter unchanged.
        if (method.equals("refresh")) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
        } else {
            notifyFlutter(method, val);
        }
    }

}
