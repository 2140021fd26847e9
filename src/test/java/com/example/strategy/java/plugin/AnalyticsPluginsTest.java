/*
 * Tests the "oaid.plugin", "UMeng.plugin" and "juliang.method" channels through the log lines
 * their SDKs write under "stub.umeng" and "stub.oceanengine". The device OAID comes from the
 * system property "device.oaid", which is cleared after every test. getOaid answers once, either
 * with a usable device OAID or, when there is none or it is all zeros, with the fallback value
 * logged under "stub.umeng". Without the identifier callback the fallback answers after five
 * seconds. Unknown methods answer "" on both plugin channels.
 */
package com.example.strategy.java.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.example.strategy.Dart;

import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {

    @After
    public void removeDeviceOaid() {
        // System properties are global to the JVM, so a value left here would leak into later
        // tests.
        System.clearProperty("device.oaid");
    }

    /**
     * Calls the channel as Dart would, with a Result that records every reply. Unlike dart.call,
     * this lets a test idle first and then count replies that arrive later.
     */
    private static List<Object> getOaid(Dart dart) {
        List<Object> replies = new ArrayList<>();
        dart.engine.getDartExecutor().callFromDart("oaid.plugin", "getOaid", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add("error " + code);
            }

            @Override
            public void notImplemented() {
                replies.add("not implemented");
            }
        });
        return replies;
    }

    /**
     * Counts exact matches only, so a test can assert that a line was logged once or never.
     */
    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void getOaidAnswersTheDeviceOaidOnceOrTheUmengFallbacksEmpty() {
        Dart dart = new Dart();
        // With no device OAID the answer is "" and the fallback was asked once with a null oaid.
        assertEquals("", dart.call("oaid.plugin", "getOaid", null));
        assertEquals(1, logged("stub.umeng", "getOaid oaid=null"));
        assertEquals("", dart.call("oaid.plugin", "nosuch", null));

        // With a device OAID set, the only reply, even after six seconds, is that value, and the
        // fallback is never asked.
        System.setProperty("device.oaid", "5f2a-oaid");
        List<Object> replies = getOaid(dart);
        Dart.idle(6000);
        assertEquals(Collections.singletonList("5f2a-oaid"), replies);
        assertEquals(0, logged("stub.umeng", "getOaid oaid=5f2a-oaid"));
    }

    @Test
    public void anOaidOfZerosIsRejectedForTheUmengFallbacksAnswer() {
        Dart dart = new Dart();
        // A zero OAID is rejected. The property is changed afterwards, so the reply shows the
        // answer came from the fallback, read at answer time.
        System.setProperty("device.oaid", "00000000-0000-0000-0000-000000000000");
        List<Object> replies = getOaid(dart);
        System.setProperty("device.oaid", "umeng-oaid");
        Dart.idle(6000);
        assertEquals(Collections.singletonList("umeng-oaid"), replies);
    }

    @Test
    public void withoutOnSupportTheFallbackAnswersAfterFiveSecondsAndALateOnSupportIsIgnored() {
        Dart dart = new Dart();
        System.setProperty("device.oaid", "5f2a-oaid");
        List<Object> replies = getOaid(dart);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Takes the head of the main looper's queue by reflection and checks that it is the
        // com.bun.miitmdid callback. It then unlinks the callback so onSupport never runs by
        // itself.
        Message onSupport = ReflectionHelpers.getField(queue, "mMessages");
        assertTrue(onSupport.getCallback().getClass().getName().startsWith("com.bun.miitmdid."));
        ReflectionHelpers.setField(queue, "mMessages", ReflectionHelpers.getField(onSupport, "next"));

        // Without onSupport the fallback answers at exactly 5000 ms with the device OAID it now
        // reads, and logs that lookup once.
        Dart.idle(4999);
        assertEquals(0, replies.size());
        Dart.idle(1);
        assertEquals(Collections.singletonList("5f2a-oaid"), replies);
        assertEquals(1, logged("stub.umeng", "getOaid oaid=5f2a-oaid"));

        // Running the removed callback late must not produce a second reply.
        onSupport.getCallback().run();
        Dart.idle(0);
        assertEquals(1, replies.size());
    }

    @Test
    public void umengInitPreInitsOrInitsAsDartAsks() {
        Dart dart = new Dart();
        // preInit true only pre-initialises. A later call with preInit false does the full init
        // with deviceType 1, and both answer true.
        assertEquals(true, dart.call("UMeng.plugin", "init", Dart.map("appKey", "k1", "channel", "c1", "preInit", true)));
        assertEquals(1, logged("stub.umeng", "preInit appKey=k1 channel=c1"));
        assertEquals(0, logged("stub.umeng", "init appKey=k1 channel=c1 deviceType=1"));
        assertEquals(true, dart.call("UMeng.plugin", "init", Dart.map("appKey", "k1", "channel", "c1", "preInit", false)));
        assertEquals(1, logged("stub.umeng", "init appKey=k1 channel=c1 deviceType=1"));
        assertEquals("", dart.call("UMeng.plugin", "nosuch", null));
    }

    @Test
    public void juliangInitsRegistersAndLogsTheUserIn() {
        Dart dart = new Dart();
        // Each call answers null. The log shows init with the app id and channel, a successful
        // registration, the user id set, and a login logged with the uid as its method.
        assertNull(dart.call("juliang.method", "initSDK", Dart.map("appid", "123", "appChannel", "c")));
        assertNull(dart.call("juliang.method", "register", null));
        assertNull(dart.call("juliang.method", "login", Dart.map("uid", "u1")));
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag("stub.oceanengine").forEach(item -> messages.add(item.msg));
        assertTrue(messages.toString(), messages.containsAll(Arrays.asList("init appId=123 channel=c",
                "register method=wechat success=true", "user u1", "login method=u1 success=true")));
    }
}
