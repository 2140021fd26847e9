/*
 * Drives the app from a script. boot prepares the package, clock, device id, browser and storage,
 * launches MainActivity and routes the engine's calls into Dart to print. run then passes each
 * line of the calls file to step and calls settle after it. step either sends a channel call
 * through call or acts as the device against the top activity. screens is the back stack, stopped
 * marks which entries are stopped and forResult holds open pickers; launch, started and finished
 * keep the three in step. settle prints only what is new since its last call.
 */
package com.example.strategy.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.strategy.App;
import com.example.strategy.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The start: runs the app under Robolectric as Android would (App, then the launcher activity) and
 * plays Dart's part from the file named by the system property "calls", printing every reply,
 * every call into Dart, every activity, intent, broadcast, toast and web load, and the stand-ins'
 * log lines. Run through surefire (see README); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.HostWebView.class, Start.HostActivity.class})
public class Start {

    // Back stack of launched activities, oldest first. The last entry is what step acts on as top,
    // and index 0 (MainActivity from boot) hosts the platform views that showView creates.
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    // Entries of screens that have been paused and stopped. launch, finished and :background check
    // it so that no controller is paused or stopped twice, and they remove an entry when they
    // restart it.
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    // Open pickers as {requesting activity, intent}. started adds one for each start-for-result
    // with a non-negative request code, and pick answers the newest first.
    private final List<Object[]> forResult = new ArrayList<>();
    private App app;
    private FlutterEngine engine;
    // Web view from the latest platform view that held one; js acts on it, so such a :view must
    // come first.
    private WebView lastWebView;
    // Indexes of the log lines, broadcasts and toasts already printed; settle prints from each
    // index on and advances it, so nothing is printed twice.
    private int logsSeen;
    private int broadcastsSeen;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        boot();
        // Blank lines and lines starting with # are skipped. Every other line is echoed with "> "
        // and run, and a throwable is printed instead of ending the run, so later lines still
        // execute.
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(line);
            } catch (Throwable t) {
                print("threw " + t);
            }
            // Settling after every line, failed ones included, lets activities the step started or
            // finished take effect before the next line reads top().
            settle();
        }
    }

    private void boot() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        Properties config = new Properties();
        // If the resource is missing, load gets a null stream and boot fails before any line is
        // read.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The installed package is the built one, which holds META-INF/channelconfig.json.
        app.getApplicationInfo().sourceDir = config.getProperty("android_resource_apk");
        // A browser activity is registered for VIEW intents with http and https data, so web links
        // resolve to a handler in the package manager.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The device's clock shows the real time, and the device has an id.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        // A random 64-bit value in hex becomes ANDROID_ID, so it differs on each run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.security.SecureRandom().nextLong()));
        // The device's shared storage has its standard folders.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        // Going through launch makes MainActivity screens[0]; the engine is read from App only
        // after this launch.
        launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        engine = app.getFlutterEngine();
        // Every call the app makes into Dart comes here and is printed as "dart <- channel method
        // json".
        engine.getDartExecutor().setDartSide((channel, method, arguments) ->
                print("dart <- " + channel + " " + method + " " + json(arguments)));
        settle();
    }

    private void step(String line) throws Exception {
        // A line splits into at most three parts: command or channel, first word, and the rest
        // unsplit. ":location 1.5 2.5" gives first "1.5" and rest "2.5", and "channel method
        // {...}" keeps the JSON whole.
        String[] parts = line.split("\\s+", 3);
        String rest = parts.length > 2 ? parts[2] : null;
        String first = parts.length > 1 ? parts[1] : null;
        // top() is read before the switch, so the step acts on the activity on top when the line
        // began; with no screens left it throws, and run prints that.
        Activity top = top();
        switch (parts[0]) {
            case ":view":
                showView(first, rest == null ? null : toJava(new JSONTokener(rest).nextValue()));
                break;
            case ":idle":
                // Seconds may be fractional: ":idle 1.5" idles the main looper for 1500 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(first) * 1000)));
                break;
            case ":back":
                top.onBackPressed();
                break;
            case ":click":
                // Only a view tagged "ad" in the top window is tapped, the first one found in the
                // tree.
                View ad = top.getWindow().getDecorView().findViewWithTag("ad");
                print(ad == null ? "nothing to tap on " + name(top) : "tap " + ad.getClass().getSimpleName());
                if (ad != null) {
                    ad.performClick();
                }
                break;
            case ":background":
                // Every screen not yet stopped is paused and stopped and time passes by the whole
                // seconds given. Then only the top screen is restarted and resumed; the ones below
                // stay stopped until finished brings them back.
                for (ActivityController<? extends Activity> screen : screens) {
                    if (!stopped.contains(screen)) {
                        screen.pause().stop();
                        stopped.add(screen);
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(first)));
                ActivityController<? extends Activity> back = screens.get(screens.size() - 1);
                back.restart().resume();
                stopped.remove(back);
                break;
            case ":install":
                install(first);
                break;
            case ":grant":
                // The permission is first granted app-wide so that checkSelfPermission reports it.
                // The top activity's last request is then answered with the current state of each
                // permission it asked for, granted or not.
                shadowOf(app).grantPermissions(first);
                ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
                if (request != null) {
                    int[] grants = new int[request.requestedPermissions.length];
                    for (int i = 0; i < grants.length; i++) {
                        grants[i] = app.checkSelfPermission(request.requestedPermissions[i]);
                    }
                    top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                }
                break;
            case ":pick":
                pick(first);
                break;
            case ":js":
                js(first, rest);
                break;
            case ":location":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(first));
                location.setLongitude(Double.parseDouble(rest));
                location.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                break;
            case ":screen":
                print(name(top) + " shows " + texts(top.getWindow().getDecorView(), new ArrayList<>()));
                break;
            default:
                // Any other first word is a channel name, so "location.plugin getLocation" becomes
                // a call; the rest is parsed as JSON arguments, or null when absent.
                call(parts[0], first, rest == null ? null : toJava(new JSONTokener(rest).nextValue()));
        }
    }

    private void call(String channel, String method, Object arguments) {
        // The reply prints through whichever result callback the handler uses; a false return
        // means the channel has no handler.
        boolean handled = engine.getDartExecutor().callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("reply " + method + ": " + json(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("error " + method + ": " + json(errorCode) + " " + json(errorMessage) + " " + json(errorDetails));
            }

            @Override
            public void notImplemented() {
                print("not implemented: " + method);
            }
        });
        if (!handled) {
            print("nothing handles " + channel + " (no handler on the channel)");
        }
    }

    private void showView(String viewType, Object arguments) {
        Activity main = screens.get(0).get();
        // The id is read before createView, so it is the one the controller would hand out next.
        int id = engine.getPlatformViewsController().peekNextId();
        PlatformView view = engine.getPlatformViewsController().createView(main, viewType, arguments);
        if (view == null) {
            print("no factory for view type " + viewType);
            return;
        }
        print("view " + id + " " + viewType + " created");
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(view.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The new view is searched depth-first for a WebView; if it holds none, lastWebView keeps
        // the previous one.
        WebView web = find(view.getView(), WebView.class);
        if (web != null) {
            lastWebView = web;
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private void pick(String file) {
        // The newest picker is answered first. Without a file it gets RESULT_CANCELED and null
        // data, otherwise RESULT_OK with a file URI of the absolute path.
        if (forResult.isEmpty()) {
            print("no picker is open");
            return;
        }
        Object[] request = forResult.remove(forResult.size() - 1);
        Intent data = file == null ? null : new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * The page calls the app's bridge; "fileChooser" opens the page's file input instead.
     */
    private void js(String method, String arguments) throws Exception {
        if ("fileChooser".equals(method)) {
            // The chrome client's file chooser gets a callback that prints the URIs the page would
            // receive, and null chooser params; the printed boolean is whether the client took the
            // request.
            boolean shown = shadowOf(lastWebView).getWebChromeClient().onShowFileChooser(lastWebView,
                    uris -> print("page file input <- " + java.util.Arrays.toString(uris)), null);
            print("page file input opened: " + shown);
            return;
        }
        Object bridge = shadowOf(lastWebView).getJavascriptInterface("android");
        // Arguments starting with { pass whole as one string; other text splits on whitespace, so
        // ":js save a b" calls a two-argument save with "a" and "b".
        String[] values = arguments == null ? new String[0]
                : arguments.startsWith("{") ? new String[]{arguments} : arguments.split("\\s+");
        // Only a method with matching name and count that carries @JavascriptInterface is called,
        // as from a page. Every argument is a String, so other parameter types make invoke throw.
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == values.length
                    && candidate.isAnnotationPresent(JavascriptInterface.class)) {
                candidate.invoke(bridge, (Object[]) values);
                return;
            }
        }
        print("the page's bridge has no " + method + " with " + values.length + " arguments");
    }

    /**
     * Runs what is due, launches what the app started, closes what it finished, and prints what
     * happened.
     */
    private void settle() {
        boolean changed = true;
        // Up to 50 rounds of 20 ms each run the due looper work, then launch started activities
        // and close finished ones. The loop stops after the first round that changes nothing, so
        // at most 1 s of looper time passes.
        for (int round = 0; changed && round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The non-short-circuit | makes finished run even when started already changed
            // something.
            changed = started() | finished();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            // Only tags starting with "stub." are printed, though every line advances logsSeen.
            if (logs.get(logsSeen).tag.startsWith("stub.")) {
                print("[" + logs.get(logsSeen).tag + "] " + logs.get(logsSeen).msg);
            }
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            print("broadcast " + describe(broadcasts.get(broadcastsSeen)));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // A toast without a view prints as "toast " alone; otherwise its visible texts are
            // listed.
            View view = toasts.get(toastsSeen).getView();
            print("toast " + (view == null ? "" : texts(view, new ArrayList<>())));
        }
    }

    private boolean started() {
        boolean changed = false;
        // Each screen's queue of starts-for-result is drained; only requests with requestCode >= 0
        // are kept as open pickers.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(screen.get()).getNextStartedActivityForResult()) != null) {
                if (request.requestCode >= 0) {
                    forResult.add(new Object[]{screen.get(), request.intent});
                    print("for result " + describe(request.intent));
                }
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent that filterEquals the newest open picker's intent is skipped here, since
            // pick answers it.
            if (!forResult.isEmpty() && intent.filterEquals((Intent) forResult.get(forResult.size() - 1)[1])) {
                continue;
            }
            Class<?> activity = null;
            // Only a component in the app's own package whose class loads is launched. Other http
            // or https VIEW intents print as opened by the browser, and the rest print as a plain
            // start.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                try {
                    activity = Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    activity = null;
                }
            }
            if (activity != null) {
                launch(activity.asSubclass(Activity.class), intent);
                changed = true;
            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                    && intent.getData().getScheme() != null && intent.getData().getScheme().startsWith("http")) {
                print("browser opens " + intent.getData());
            } else {
                print("start " + describe(intent));
            }
        }
        return changed;
    }

    private void launch(Class<? extends Activity> activity, Intent intent) {
        // The activity below is paused before the new one is set up and stopped after it, as
        // Android orders a covered activity; one already stopped is left alone.
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null && !stopped.contains(below)) {
            below.pause();
        }
        print("start " + describe(intent));
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(activity, intent).setup();
        screens.add(screen);
        if (below != null && !stopped.contains(below)) {
            below.stop();
            stopped.add(below);
        }
        print(name(screen.get()) + " shows " + texts(screen.get().getWindow().getDecorView(), new ArrayList<>()));
    }

    private boolean finished() {
        boolean changed = false;
        // Walking from the top down keeps lower indexes valid after remove(i), so several finished
        // screens close in one call.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (!screen.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == screens.size() - 1;
            screens.remove(i);
            // A true return means the screen was already stopped and therefore paused, so pause
            // runs only for a running one.
            if (!stopped.remove(screen)) {
                screen.pause();
            }
            // When the top closes, the new top is restarted if it was stopped and then resumed
            // before the closed screen is stopped and destroyed.
            if (wasTop && !screens.isEmpty()) {
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                if (stopped.remove(below)) {
                    below.restart();
                }
                below.resume();
            }
            screen.stop().destroy();
            print("closed " + name(screen.get()));
            changed = true;
        }
        return changed;
    }

    // Throws when screens is empty, as after the last activity has closed.
    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> into) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // Empty texts are left out; the rest are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        // An explicit intent shows its short class name, any other its action. Extras are copied
        // into a HashMap so they print as {key=value}, in no fixed order.
        text.append(intent.getComponent() != null ? intent.getComponent().getShortClassName()
                : intent.getAction());
        if (intent.getData() != null) {
            text.append(" ").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type ").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Map<String, Object> values = new HashMap<>();
            for (String key : extras.keySet()) {
                values.put(key, extras.get(key));
            }
            text.append(" ").append(values);
        }
        return text.toString();
    }

    static void print(String line) {
        System.out.println("  " + line);
    }

    /**
     * JSON as Flutter's codec hands it to Java: maps as HashMap, whole numbers as Integer (Long
     * when larger), decimals as Double, lists as ArrayList; a string "@file:<path>" as that file's
     * bytes.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof String && ((String) json).startsWith("@file:")) {
            // The path is what follows the six characters of "@file:"; a missing file throws, and
            // run prints that for the line.
            return Files.readAllBytes(new File(((String) json).substring(6)).toPath());
        }
        // JSONObject.NULL becomes null; other values pass through as JSONTokener produced them.
        return json == JSONObject.NULL ? null : json;
    }

    private static String json(Object value) {
        // Byte arrays print only their length, e.g. "<1024 bytes>"; strings are quoted and
        // escaped.
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        // Maps, lists and arrays print as JSON through wrap.
        Object wrapped = JSONObject.wrap(value);
        return String.valueOf(wrapped);
    }

    /**
     * Back finishes the activity, as Android does when nothing in the activity takes it.
     */
    @Implements(Activity.class)
    public static class HostActivity extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Override
        @Implementation
        protected void onBackPressed() {
            // With no super call, back always finishes the activity, and the next settle closes it
            // and resumes the one below.
            realActivity.finish();
        }
    }

    /**
     * A web view as the host shows it: each load is printed with the cookies it would send, and a
     * page load reports its start and finish to the view's client, as a WebView does.
     */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        @RealObject
        private WebView realWebView;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Cookies are looked up only for URLs starting with http; a null result prints no
            // cookie text.
            String cookies = url.startsWith("http") ? CookieManager.getInstance().getCookie(url) : null;
            print("web view loads " + url + (cookies == null ? "" : " with cookies " + cookies));
            // javascript: URLs print but reach no client; other loads call onPageStarted and then
            // onPageFinished at once, with a null favicon.
            if (!url.startsWith("javascript:") && getWebViewClient() != null) {
                getWebViewClient().onPageStarted(realWebView, url, null);
                getWebViewClient().onPageFinished(realWebView, url);
            }
        }
    }
}
