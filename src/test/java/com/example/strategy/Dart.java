/*
 * Lets a test act as Dart. The constructor first clears static singletons with reset, then sets up
 * MainActivity, takes App's engine and routes every app-to-Dart call into received. call sends one
 * method call as Dart would and idles the main looper before returning the captured reply.
 * launchNext turns the next activity the app started into a live one. Everything shares
 * Robolectric's main looper, so idle is how a test advances time and runs posted work.
 */
package com.example.strategy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.anythink.core.standin.StandIn;
import com.example.strategy.ad.manager.ApkDownloadManager;
import com.example.strategy.ad.manager.RewardTipsManager;
import com.example.strategy.ad.manager.TopOnAdManager;
import com.example.strategy.java.plugin.TaskPlugin;
import com.example.strategy.util.AppUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts MainActivity as Android does and plays Dart: calls channels, records the app's calls
 * into Dart as "channel method arguments".
 */
public class Dart {
    /**
     * Calls the app made into Dart, in order, as "channel method arguments"; arguments print
     * through toString, so a map shows as {key=value}.
     */
    public final List<String> received = new ArrayList<>();
    public final ActivityController<MainActivity> main;
    public final FlutterEngine engine;

    public Dart() {
        reset();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        engine = App.getInstance().getFlutterEngine();
        engine.getDartExecutor().setDartSide((channel, method, arguments) ->
                received.add(channel + " " + method + " " + arguments));
    }

    /**
     * The reply, "error <code> <message>", or "no reply"; the main looper runs what is due first.
     */
    public Object call(String channel, String method, Object arguments) {
        // A one-slot array lets the anonymous Result store the reply. It stays "no reply" when the
        // handler calls none of the callbacks by the time idle(0) returns.
        Object[] reply = {"no reply"};
        engine.getDartExecutor().callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "error " + code + " " + message;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        // A zero-length idle runs only tasks already due, so replies posted without delay are
        // caught and delayed ones are not.
        idle(0);
        return reply[0];
    }

    /**
     * Launches, as Android would, the next activity the app started; null when it started none.
     */
    public static Activity launchNext() {
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent must name a component whose class is on the test classpath; a missing
            // class becomes an AssertionError that fails the test.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric keeps static state between tests: drops the app's singletons and the ad
     * stand-in's set-up, as a new process would.
     */
    public static void reset() {
        try {
            for (Class<?> type : new Class<?>[]{com.example.strategy.bridge.ad.AdManager.class,
                    com.example.strategy.ad.manager.AdManager.class, TopOnAdManager.class,
                    RewardTipsManager.class, ApkDownloadManager.class, TaskPlugin.class, AppUtils.class}) {
                // Each listed class must declare a static field named instance; setting it to null
                // drops the singleton an earlier test left behind. A missing field fails the test
                // through the AssertionError below.
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // StandIn's static initialised flag goes back to false, so its set-up counts as not
            // done.
            Field initialised = StandIn.class.getDeclaredField("initialised");
            initialised.setAccessible(true);
            initialised.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value, e.g. map("a", 1, "b", 2) gives {a=1, b=2}. Keys must
        // be Strings, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
