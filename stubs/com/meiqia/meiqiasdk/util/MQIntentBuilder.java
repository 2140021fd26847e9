// Stands in for the Meiqia customer-service SDK's conversation intent builder. A plain
// stand-in for this app's host: the client info travels as a Bundle of strings.
package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    private static final String TAG = "stub.meiqia";
    // Same key as MQConversationActivity reads.
    private static final String EXTRA_CLIENT_INFO = "clientInfo";

    private final Context context;
    private final Bundle clientInfo = new Bundle();

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder updateClientInfo(HashMap<String, String> info) {
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) {
                if (entry.getKey() != null) {
                    clientInfo.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, MQConversationActivity.class);
        intent.putExtra(EXTRA_CLIENT_INFO, new Bundle(clientInfo));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "build conversation intent with " + clientInfo.size() + " client info fields");
        return intent;
    }
}
