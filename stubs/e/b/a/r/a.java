// Stands in for the ocean-engine analytics SDK's event reporter (obfuscated names kept).
// A plain stand-in for this app's host: it logs each event it would report.
package e.b.a.r;

import android.util.Log;

public class a {
    private static final String TAG = "stub.oceanengine";

    /** Register event. */
    public static void b(String method, boolean success) {
        Log.i(TAG, "register method=" + method + " success=" + success);
    }

    /** Login event. */
    public static void a(String method, boolean success) {
        Log.i(TAG, "login method=" + method + " success=" + success);
    }
}
