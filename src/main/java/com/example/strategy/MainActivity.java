/*
 * Hosts the Flutter UI, attaches the app's native channels and plugins to its engine, and watches
 * for app installs. configureFlutterEngine first publishes the engine through App, because
 * AdManager's per-request handlers later build their channels from
 * App.getInstance().getFlutterEngine(). It then initialises AdManager and attaches each bridge
 * plugin, with the generated registrant last. onCreate registers a receiver for package-added
 * broadcasts, and onDestroy unregisters it.
 */
package com.example.strategy;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.example.strategy.bridge.ad.AdManager;
import com.example.strategy.bridge.plugin.EventPlugin;
import com.example.strategy.java.expand.receiver.TaskReceiver;
import com.example.strategy.java.plugin.AlipayAuthPlugin;
import com.example.strategy.java.plugin.ChannelConfigPlugin;
import com.example.strategy.java.plugin.DeviceIdPlugin;
import com.example.strategy.java.plugin.DeviceInfoPlugin;
import com.example.strategy.java.plugin.JuliangPlugin;
import com.example.strategy.java.plugin.LocationPlugin;
import com.example.strategy.java.plugin.MeiqiaPlugin;
import com.example.strategy.java.plugin.NativeToolsPlugin;
import com.example.strategy.java.plugin.OaidPlugin;
import com.example.strategy.java.plugin.PackageInfoPlugin;
import com.example.strategy.java.plugin.PathProviderPlugin;
import com.example.strategy.java.plugin.PhotoPlugin;
import com.example.strategy.java.plugin.PlatformViewRegistrar;
import com.example.strategy.java.plugin.PlatformViewRegistrarAlt;
import com.example.strategy.java.plugin.TaskPlugin;
import com.example.strategy.java.plugin.UmengPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    private TaskReceiver mTaskReceiver;


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // Must be set before Dart issues any ad show request, or the ad handlers cannot open their
        // channels.
        App.getInstance().setFlutterEngine(flutterEngine);

        // Gives AdManager this activity, which it uses to show interstitials and to check whether
        // the activity is finishing.
        AdManager.getInstance().init(this,flutterEngine);

        new AlipayAuthPlugin().attachToEngine(this, flutterEngine);

        new JuliangPlugin().attachToEngine(flutterEngine);

        new ChannelConfigPlugin().attachToEngine(flutterEngine);

        MeiqiaPlugin.attach(this, getFlutterEngine());

        // Each string is the view type Dart code uses to create the matching native web view.
        PlatformViewRegistrarAlt.registerFactory("com.lele.web.view", getFlutterEngine());
        PlatformViewRegistrar.registerFactory("com.plugin.web.view", getFlutterEngine());

        new OaidPlugin().attachToEngine(flutterEngine);

        new DeviceIdPlugin().attachToEngine(flutterEngine);

        new DeviceInfoPlugin().attachToEngine(flutterEngine);

        new PackageInfoPlugin().setupChannel(flutterEngine);

        new LocationPlugin().setupChannel(flutterEngine);

        new PathProviderPlugin().setupChannel(flutterEngine);

        new NativeToolsPlugin().setupChannel(flutterEngine);

        new UmengPlugin().setupChannel(flutterEngine);

        // Unlike the plugins above, the task plugin is a shared singleton rather than a new
        // object.
        TaskPlugin.getInstance().setupChannel(flutterEngine);

        // Added through the engine's plugin registry, so these two receive the registry's attach
        // and detach callbacks.
        flutterEngine.getPlugins().add(new EventPlugin());
        flutterEngine.getPlugins().add(new PhotoPlugin());


        // Plugins declared in pubspec are registered after all the hand-wired ones.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //监听应用安装
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        mTaskReceiver=new TaskReceiver();
        registerReceiver(mTaskReceiver,filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skips unregistering when onCreate never got as far as creating the receiver.
        if (mTaskReceiver!=null){
            unregisterReceiver(mTaskReceiver);
        }
    }
}
