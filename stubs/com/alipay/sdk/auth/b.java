// Stands in for the Alipay auth SDK's authenticator (obfuscated names kept).
// A plain stand-in for this app's host: the sign-in service is unavailable, so every
// request is refused with code 4000, unless a test set the next answer with setNextAnswer.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class b {
    private static final String TAG = "stub.alipay";
    private static final int FAILURE_CODE = 4000;
    private static final String FAILURE_MEMO = "sign-in service unavailable";

    private static boolean hasNextAnswer;
    private static int nextCode;
    private static String nextMemo;
    private static Bundle nextBundle;

    private final Activity activity;

    public enum a {
        AccountAuth
    }

    public interface b_2 {
        void a(int resultCode, String memo, Bundle bundle);
    }

    public b(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next request gets this answer instead of the refusal. Used once. */
    public static synchronized void setNextAnswer(int code, String memo, Bundle bundle) {
        hasNextAnswer = true;
        nextCode = code;
        nextMemo = memo;
        nextBundle = bundle;
    }

    /**
     * Here scheme, params and showLoading are only logged or ignored and nothing is opened. The
     * Alipay SDK's auth task instead hands the request to the Alipay app or its web sign-in.
     */
    public void e(String scheme, a bizType, Map<?, ?> params, final b_2 callback, boolean showLoading) {
        Log.i(TAG, "auth scheme=" + scheme + " bizType=" + bizType);
        final int code;
        final String memo;
        final Bundle bundle;
        synchronized (b.class) {
            if (hasNextAnswer) {
                code = nextCode;
                memo = nextMemo;
                bundle = nextBundle != null ? nextBundle : new Bundle();
                hasNextAnswer = false;
                nextMemo = null;
                nextBundle = null;
            } else {
                code = FAILURE_CODE;
                memo = FAILURE_MEMO;
                bundle = new Bundle();
            }
        }
        Log.i(TAG, "answer code=" + code + " memo=" + memo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(code, memo, bundle);
                }
            }
        });
    }
}
