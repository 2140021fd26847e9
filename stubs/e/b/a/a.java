// Stands in for the ocean-engine analytics SDK's entry point (obfuscated names kept).
// A plain stand-in for this app's host: it logs its set-up and the user id.
package e.b.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static final String TAG = "stub.oceanengine";

    public static void e(boolean enabled) {
        Log.i(TAG, "log enabled=" + enabled);
    }

    public static void b(Context context, l initConfig) {
        if (initConfig == null) {
            Log.i(TAG, "init config=null");
            return;
        }
        Log.i(TAG, "init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void f(String id) {
        Log.i(TAG, "user " + id);
    }
}
