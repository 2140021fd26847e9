// Stands in for the Meiqia customer-service SDK's conversation screen. A plain stand-in for
// this app's host: it shows the client info it was given, one name=value line each. Its
// lifecycle reaches the registered MQActivityLifecycleCallback through MQConfig.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MQConversationActivity extends Activity {
    // Same key as MQIntentBuilder writes.
    private static final String EXTRA_CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    }
}
