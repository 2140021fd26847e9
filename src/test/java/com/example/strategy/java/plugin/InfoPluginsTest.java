/*
 * Tests the information channels: "packageInfo.plugin", "deviceInfo.plugin", "deviceId.plugin",
 * "path.provider.plugin", "channel.method", and the URL and time helpers of "native.tools.plugin".
 * Each test builds its own harness, calls a channel with dart.call and compares the answer with
 * what Robolectric's shadows report. Unknown methods answer "" on most channels and null on
 * "channel.method". loadChanel reads a JSON channel file from the APK at the application's
 * sourceDir, so those tests set that path first.
 */
package com.example.strategy.java.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.example.strategy.App;
import com.example.strategy.Dart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InfoPluginsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * timeFormat takes the time as a string of digits together with a date pattern.
     */
    private static Object time(Dart dart, String time, String format) {
        return dart.call("native.tools.plugin", "timeFormat", Dart.map("time", time, "format", format));
    }

    /**
     * Formats in the default time zone, so the expected text matches only if the plugin formats in
     * the same zone.
     */
    private static String date(long millis, String format) {
        return new SimpleDateFormat(format).format(millis);
    }

    @Test
    public void packageInfoAnswersLabelVersionsPackageAndIconPng() throws Exception {
        Dart dart = new Dart();
        App app = App.getInstance();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals("Strategy", dart.call("packageInfo.plugin", "appName", null));
        // versionName is fixed by the build; versionCode is answered as a string.
        assertEquals("4.00.13", info.versionName);
        assertEquals(info.versionName, dart.call("packageInfo.plugin", "version", null));
        assertEquals(String.valueOf(info.versionCode), dart.call("packageInfo.plugin", "versionCode", null));
        assertEquals(app.getPackageName(), dart.call("packageInfo.plugin", "packageName", null));
        assertEquals("", dart.call("packageInfo.plugin", "nosuch", null));

        // appIcon is a Base64 PNG. The bytes start with the 8-byte signature, then the IHDR chunk
        // type at offset 12, then width at offset 16 and height at offset 20, both 48.
        byte[] png = Base64.decode((String) dart.call("packageInfo.plugin", "appIcon", null), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(png, 8));
        assertEquals("IHDR", new String(png, 12, 4, StandardCharsets.US_ASCII));
        assertEquals(48, ByteBuffer.wrap(png, 16, 8).getInt());
        assertEquals(48, ByteBuffer.wrap(png, 16, 8).getInt(20));
    }

    @Test
    public void deviceInfoAnswersBuildValuesAndSysVersionNamesTheBrandOnce() {
        Dart dart = new Dart();
        // brand and model mirror Build, and osVersion is SDK_INT as a string.
        assertEquals(Build.BRAND, dart.call("deviceInfo.plugin", "brand", null));
        assertEquals(Build.MODEL, dart.call("deviceInfo.plugin", "model", null));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), dart.call("deviceInfo.plugin", "osVersion", null));
        assertEquals("", dart.call("deviceInfo.plugin", "nosuch", null));

        // sys_version is model plus release, with the brand added in front only when the model
        // lacks it: "Foo X1" is kept as is, and "X1" becomes "Foo X1".
        ShadowBuild.setBrand("Foo");
        ShadowBuild.setModel("Foo X1");
        assertEquals("Foo X1 " + Build.VERSION.RELEASE, dart.call("deviceInfo.plugin", "sys_version", null));
        ShadowBuild.setModel("X1");
        assertEquals("Foo X1 " + Build.VERSION.RELEASE, dart.call("deviceInfo.plugin", "sys_version", null));
    }

    @Test
    public void deviceIdAnswersAndroidIdAndImeiOnlyWithPhoneStatePermission() {
        Dart dart = new Dart();
        App app = App.getInstance();
        // getAndroidId answers ANDROID_ID exactly as stored in the secure settings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        assertEquals("a1b2c3d4e5f60789", dart.call("deviceId.plugin", "getAndroidId", null));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // getImei answers null until READ_PHONE_STATE is granted, then the telephony device id.
        assertNull(dart.call("deviceId.plugin", "getImei", null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", dart.call("deviceId.plugin", "getImei", null));
    }

    @Test
    public void pathProviderAnswersCacheDocumentsAndExternalCacheDirectories() {
        Dart dart = new Dart();
        Context context = App.getInstance();
        // Temporary files use the cache dir. Documents use app_flutter under the data dir, which
        // exists once the call returns. External caches list the first external cache dir's
        // absolute path.
        assertEquals(context.getCacheDir().getPath(), dart.call("path.provider.plugin", "getTemporaryDirectory", null));
        String documents = (String) dart.call("path.provider.plugin", "getApplicationDocumentsDirectory", null);
        assertEquals(new File(context.getDataDir(), "app_flutter").getPath(), documents);
        assertTrue(new File(documents).isDirectory());
        List<?> external = (List<?>) dart.call("path.provider.plugin", "getExternalCacheDirectories", null);
        assertEquals(Arrays.asList(context.getExternalCacheDirs()[0].getAbsolutePath()), external);
    }

    @Test
    public void browserLaunchStartsAViewIntentOnlyWhenSomethingHandlesTheUrl() {
        Dart dart = new Dart();
        App app = App.getInstance();
        // Registers one activity that handles VIEW intents for the https scheme, so only https
        // URLs can resolve.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        // browserLaunch answers true and starts a VIEW intent with the URL and
        // FLAG_ACTIVITY_NEW_TASK set.
        assertEquals(true, dart.call("native.tools.plugin", "browserLaunch", Dart.map("url", "https://example.org")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals(true, dart.call("native.tools.plugin", "canLaunchUrl", Dart.map("url", "https://example.org")));
        // A scheme nothing handles makes both calls answer false, and browserLaunch then starts no
        // activity.
        assertEquals(false, dart.call("native.tools.plugin", "canLaunchUrl", Dart.map("url", "weixin://x")));
        assertEquals(false, dart.call("native.tools.plugin", "browserLaunch", Dart.map("url", "weixin://x")));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", dart.call("native.tools.plugin", "nosuch", null));
    }

    @Test
    public void timeFormatTakesTenDigitsAsSecondsOtherwiseMillisAndEmptyAsNow() {
        Dart dart = new Dart();
        // Ten digits count as seconds: "1000000000" becomes 1000000000000 ms. Any other length is
        // read as milliseconds, so the 13-digit value is only 999 ms later and formats to the same
        // second.
        assertEquals(date(1000000000000L, "yyyy-MM-dd"), time(dart, "1000000000", "yyyy-MM-dd"));
        assertEquals(date(1000000000000L, "yyyy-MM-dd HH:mm:ss"), time(dart, "1000000000999", "yyyy-MM-dd HH:mm:ss"));

        // An empty time formats the current time, fixed here at 1700000000000 ms.
        long now = 1700000000000L;
        SystemClock.setCurrentTimeMillis(now);
        assertEquals(date(now, "yyyy-MM-dd HH:mm:ss"), time(dart, "", "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void loadChanelReadsTheInstalledPackagesChannelFile() throws Exception {
        Dart dart = new Dart();
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The resource APK's channel file gives site_id 1001, soft_id 2002 and mid 3003, answered
        // as one JSON string.
        App.getInstance().getApplicationInfo().sourceDir = config.getProperty("android_resource_apk");
        assertEquals("{\"site_id\":\"1001\",\"soft_id\":\"2002\",\"mid\":\"3003\"}",
                dart.call("channel.method", "loadChanel", null));
        assertNull(dart.call("channel.method", "nosuch", null));
    }

    @Test
    public void loadChanelKeepsDefaultsFromTheFirstMissingKeyOn() throws Exception {
        Dart dart = new Dart();
        // Writes an APK holding only META-INF/channelconfig.json, in which mid is missing and an
        // extra node_url key is present.
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channelconfig.json"));
            zip.write("{\"site_id\":\"7\",\"soft_id\":\"8\",\"node_url\":\"u\"}".getBytes(StandardCharsets.UTF_8));
        }
        App.getInstance().getApplicationInfo().sourceDir = apk.getPath();
        // site_id and soft_id come from the file, mid keeps its empty default, and node_url is
        // left out of the answer.
        assertEquals("{\"site_id\":\"7\",\"soft_id\":\"8\",\"mid\":\"\"}", dart.call("channel.method", "loadChanel", null));
    }
}
