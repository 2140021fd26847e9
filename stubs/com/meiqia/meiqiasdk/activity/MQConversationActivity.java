// Stands in for the Meiqia customer-service SDK's conversation screen. A plain stand-in for
// this app's host: it shows the client info it was given, one name=value line each. Its
// reports its lifecycle to the MQActivityLifecycleCallback registered with MQConfig.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;
import com.meiqia.meiqiasdk.util.MQConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MQConversationActivity extends Activity {
    // Same key as MQIntentBuilder writes.
    private static final String EXTRA_CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Meiqia's chat screen, this only lists the client info, sorted by key: extras b=2
        // and a=1 show as a=1 above b=2, and a key whose value is null or not a string shows as
        // just name=.
        Bundle info = getIntent() != null ? getIntent().getBundleExtra(EXTRA_CLIENT_INFO) : null;
        StringBuilder text = new StringBuilder();
        if (info != null) {
            List<String> names = new ArrayList<>(info.keySet());
            Collections.sort(names);
            for (String name : names) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                String value = info.getString(name);
                text.append(name).append('=').append(value != null ? value : "");
            }
        }
        TextView view = new TextView(this);
        view.setText(text.toString());
        setContentView(view);
        MQActivityLifecycleCallback callback = callback("created");
        if (callback != null) {
            callback.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MQActivityLifecycleCallback callback = callback("started");
        if (callback != null) {
            callback.onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MQActivityLifecycleCallback callback = callback("resumed");
        if (callback != null) {
            callback.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MQActivityLifecycleCallback callback = callback("paused");
        if (callback != null) {
            callback.onActivityPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MQActivityLifecycleCallback callback = callback("stopped");
        if (callback != null) {
            callback.onActivityStopped(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MQActivityLifecycleCallback callback = callback("save state");
        if (callback != null) {
            callback.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MQActivityLifecycleCallback callback = callback("destroyed");
        if (callback != null) {
            callback.onActivityDestroyed(this);
        }
    }

    private static MQActivityLifecycleCallback callback(String event) {
        Log.i("stub.meiqia", "conversation " + event);
        return MQConfig.getActivityLifecycleCallback();
    }
}
