/*
 * Robolectric tests of the task flow that the "task.method" channel reports through queryStatus.
 * Events 0 and 1 answer the status as JSON, and event 2 acts as a click. After the TopOn SDK is
 * initialised, a click opens an ad over two screens. Tapping it, closing it, installing an app and
 * idling while the app is stopped move the status from 0 up to 3, and event 0 resets it. Along the
 * way the plugin sends event_type 9 to 12 into dart.received. setUp points ApkDownloadManager's
 * download folders at folders under the app's external cache, so a cached APK exists only when a
 * test copies one in.
 */
package com.example.strategy.java.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.example.strategy.App;
import com.example.strategy.Dart;
import com.example.strategy.ad.manager.ApkDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class TaskPluginTest {
    /**
     * Controllers of the ad screens opened by launchNext, kept so closeAd can take each one
     * through to destroyed.
     */
    private final List<ActivityController<Activity>> screens = new ArrayList<>();
    private Dart dart;
    private File gdtDir;

    @Before
    public void setUp() {
        dart = new Dart();
        File cache = App.getInstance().getExternalCacheDir();
        gdtDir = new File(cache, "gdt");
        gdtDir.mkdirs();
        new File(cache, "ks").mkdirs();
        // These are static fields, so every test sets them again to its own folders.
        ApkDownloadManager.gdtExternalApkDir = gdtDir.getPath();
        ApkDownloadManager.ksDownloadDir = new File(cache, "ks").getPath();
    }

    @Test
    public void taskJob() {
        assertEquals(status(0), query(0));
        assertEquals(status(0), query(1));
        // An unlisted event such as 7 is refused with error code 0.
        assertEquals("error 0 unknown 'event'", query(7));
        initSdk();
        // The second ad screen holds the view tagged "ad"; clicking it sends event_type 9.
        showAd().getWindow().getDecorView().findViewWithTag("ad").performClick();
        assertTrue(dart.received.contains("task.method event_type 9"));
        closeAd();
        // Closing the ad after the tap gives status 1. Installing another package then sends
        // event_type 11 and moves the status to 2.
        assertEquals(status(1), query(1));
        install("com.example.other");
        assertTrue(dart.received.contains("task.method event_type 11"));
        assertEquals(status(2), query(1));
        dart.main.pause().stop();
        // After the main screen stays stopped across Dart.idle(25000), the next query reads 3. It
        // stays at 3 until event 0 resets the task.
        Dart.idle(25000);
        dart.main.restart().resume();
        assertEquals(status(3), query(1));
        assertEquals(status(3), query(1));
        assertEquals(status(0), query(0));
        assertEquals(status(0), query(1));
    }

    @Test
    public void aTappedAdLeftOpen20sWithoutADownloadEndsTheTaskForGood() throws Exception {
        initSdk();
        showAd().getWindow().getDecorView().findViewWithTag("ad").performClick();
        // Here the tap is followed by Dart.idle(20000) with the ad still open and no APK in the
        // download folder, and the status ends at 3.
        Dart.idle(20000);
        closeAd();
        assertEquals(status(3), query(1));
        // Once the task has ended, a click starts no screen, and an APK that appears later leaves
        // the status at 3.
        click();
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        new File(gdtDir, "late.apk").createNewFile();
        assertEquals(status(3), query(1));
    }

    @Test
    public void aClickOnTheInstalledAppLaunchesItInsteadOfANewAd() {
        initSdk();
        showAd();
        closeAd();
        install("com.example.other");
        // After the install, a click sends event_type 12 and starts only the installed package's
        // launcher activity.
        click();
        assertTrue(dart.received.contains("task.method event_type 12"));
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("com.example.other", started.getComponent().getPackageName());
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }

    @Test
    public void aClickInstallsTheCachedApkAndResetForgetsIt() throws Exception {
        initSdk();
        showAd();
        closeAd();
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        // Robolectric's test config names the APK built from the app's resources. Copying it in as
        // a.apk gives the plugin a cached download to find.
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), new File(gdtDir, "a.apk").toPath());
        click();
        // The click then sends event_type 10 and starts an intent typed as an Android package
        // archive.
        assertTrue(dart.received.contains("task.method event_type 10"));
        assertEquals("application/vnd.android.package-archive",
                shadowOf(App.getInstance()).getNextStartedActivity().getType());
        // Event 0 resets the status even after an install was started.
        assertEquals(status(0), query(0));
        // hasCachedAd is read only for adId "1" (network 15); the stand-in's ads are network 8.
        Field adId = TaskPlugin.class.getDeclaredField("adId");
        adId.setAccessible(true);
        // The field is private, so it is set on the plugin's singleton by reflection. After this,
        // the install moves the status to 1.
        adId.set(TaskPlugin.getInstance(), "1");
        install("com.example.other");
        assertEquals(status(1), query(1));
    }

    private void initSdk() {
        dart.call("topon.method", "initSDK", Dart.map("key", "k", "sec", "s", "appName", "a", "appChannel", ""));
    }

    private Object query(int event) {
        return dart.call("task.method", "queryStatus", Dart.map("event", event));
    }

    private void click() {
        // Event 2 carries an id, tips text and a scene along with the event.
        dart.call("task.method", "queryStatus", Dart.map("event", 2, "id", "r1", "tips", "Install and open", "scene", "s"));
    }

    private static String status(int status) {
        // The status is quoted as a string, so status(2) gives {"status":"2"}.
        return "{\"status\":\"" + status + "\"}";
    }

    private Activity showAd() {
        click();
        // A click starts two screens in turn; the second is the ad that showAd returns.
        launchNext();
        return launchNext();
    }

    private void closeAd() {
        // Only the top screen is finished first, and Dart.idle(0) runs before the rest are paused,
        // stopped and destroyed. Clearing the list lets the next showAd start from no screens.
        screens.get(screens.size() - 1).get().finish();
        Dart.idle(0);
        for (ActivityController<Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    @SuppressWarnings("unchecked")
    private Activity launchNext() {
        // Takes the next intent started on the application, which must name a component. Its class
        // is built and set up with that intent, so the screen sees the extras the plugin passed.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            screens.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion error, so callers need no checked
            // exception.
            throw new AssertionError(e);
        }
        Dart.idle(0);
        return screens.get(screens.size() - 1).get();
    }

    private static void install(String name) {
        App app = App.getInstance();
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter lets a launch intent be resolved for the
        // package, which the click in the third test starts.
        ComponentName launcher = new ComponentName(name, name + ".MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, main);
        // Announces the install as the system does, with the package name in the data URI.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
        Dart.idle(0);
    }
}
