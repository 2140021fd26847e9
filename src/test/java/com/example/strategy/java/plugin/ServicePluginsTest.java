/*
 * Robolectric tests that call the Alipay auth, Meiqia and location plugins through the Dart
 * helper, on the channels "alipay.plugin", "com.lele.mq.method" and "location.plugin". dart.call
 * returns the plugin's reply: the value itself, "no reply" when nothing answered, or an "error
 * <code> <message>" string. dart.received collects the calls the plugins make back into Dart as
 * "channel method argument". Each test builds its own Dart, so received starts empty.
 */
package com.example.strategy.java.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.alipay.sdk.auth.b;
import com.example.strategy.App;
import com.example.strategy.Dart;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicePluginsTest {

    @Test
    public void alipayAuthReportsTheRefusalToDart() {
        Dart dart = new Dart();
        // auth never answers the call itself. Its result comes back as a separate authFailed call
        // carrying the memo of the SDK's default refusal.
        assertEquals("no reply", dart.call("alipay.plugin", "auth", Dart.map("appid", "2021000")));
        assertEquals(Collections.singletonList("alipay.plugin authFailed sign-in service unavailable"), dart.received);
        // An unknown method on this channel replies with an empty string.
        assertEquals("", dart.call("alipay.plugin", "nosuch", null));
    }

    @Test
    public void alipayAuthSendsTheAuthCodeOnSuccessAndNothingWithoutAnActivity() {
        Dart dart = new Dart();
        Bundle bundle = new Bundle();
        bundle.putString("auth_code", "c0de");
        // The next auth request gets code 9000 with this bundle, and the plugin forwards the
        // bundle's auth_code in authSuccess.
        b.setNextAnswer(9000, "ok", bundle);
        dart.call("alipay.plugin", "auth", Dart.map("appid", "2021000"));
        assertEquals(Collections.singletonList("alipay.plugin authSuccess c0de"), dart.received);

        // After a second plugin is attached to the same engine with a null first argument, auth
        // sends nothing more to Dart, so received keeps its single entry.
        new AlipayAuthPlugin().attachToEngine(null, dart.engine);
        dart.call("alipay.plugin", "auth", Dart.map("appid", "2021000"));
        assertEquals(1, dart.received.size());
    }

    @Test
    public void meiqiaInitsAndShowsTheConversationWithTheClientInfo() {
        Dart dart = new Dart();
        // initSDK answers true when given an id. A missing id, or a missing info map for show,
        // gives error code 0.
        assertEquals(true, dart.call("com.lele.mq.method", "initSDK", Dart.map("id", "abc")));
        assertEquals("error 0 id is null", dart.call("com.lele.mq.method", "initSDK", Dart.map()));
        assertEquals("error 0 info is null", dart.call("com.lele.mq.method", "show", Dart.map()));

        Object info = Dart.map("name", "Tom", "tel", "123");
        assertEquals(true, dart.call("com.lele.mq.method", "show", Dart.map("info", info)));
        // show starts the conversation screen with the info map copied into a clientInfo bundle,
        // and the SDK logs "service open" under the tag stub.meiqia.
        Activity conversation = Dart.launchNext();
        assertTrue(conversation instanceof MQConversationActivity);
        Bundle client = conversation.getIntent().getBundleExtra("clientInfo");
        assertEquals(Arrays.asList("Tom", "123"), Arrays.asList(client.getString("name"), client.getString("tel")));
        assertTrue(ShadowLog.getLogsForTag("stub.meiqia").stream().anyMatch(item -> item.msg.equals("service open")));
    }

    @Test
    public void getLocationAnswersTheLastKnownFixOnlyWithALocationPermission() {
        Dart dart = new Dart();
        App app = App.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission alone gives an empty answer while no last known fix exists.
        assertEquals("", dart.call("location.plugin", "getLocation", null));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // Once the GPS provider has a last known fix, it is answered as JSON holding latitude and
        // longitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        String json = "{\"latitude\":31.23,\"longitude\":121.47}";
        assertEquals(json, dart.call("location.plugin", "getLocation", null));
        // With coarse denied and fine not yet granted the answer is empty again; the fine
        // permission alone is then enough to get the fix.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("", dart.call("location.plugin", "getLocation", null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(json, dart.call("location.plugin", "getLocation", null));
        // Unknown methods on the location channel also answer an empty string.
        assertEquals("", dart.call("location.plugin", "nosuch", null));
    }
}
