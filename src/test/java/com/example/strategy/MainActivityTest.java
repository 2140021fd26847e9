/*
 * Checks that starting the Dart harness wires every native entry point the Flutter side relies on.
 * Each listed method channel must have a handler and each platform view type a factory, and the
 * application must register a receiver for package-installed broadcasts.
 */
package com.example.strategy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startJoinsEveryChannelViewTypeAndTheInstallReceiver() {
        Dart dart = new Dart();
        for (String channel : new String[]{"topon.method", "task.method", "flutter.plugin.photo",
                "native.tools.plugin", "packageInfo.plugin", "deviceInfo.plugin", "deviceId.plugin",
                "path.provider.plugin", "channel.method", "oaid.plugin", "UMeng.plugin", "juliang.method",
                "alipay.plugin", "com.lele.mq.method", "location.plugin"}) {
            assertTrue(channel, dart.engine.getDartExecutor().hasHandler(channel));
        }
        for (String viewType : new String[]{"topon.native.view", "topon.banner.view", "com.lele.web.view",
                "com.plugin.web.view"}) {
            assertTrue(viewType, dart.engine.getPlatformViewsController().hasFactory(viewType));
        }
        // The other package name is arbitrary; the assertion only needs some registered receiver
        // to match an install broadcast for it.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        assertFalse(shadowOf(App.getInstance()).getReceiversForIntent(installed).isEmpty());
    }
}
