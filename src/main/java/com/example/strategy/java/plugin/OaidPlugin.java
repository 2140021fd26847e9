/*
 * Obtains the device OAID for Flutter over "oaid.plugin". The nested Oaid helper first asks
 * MdidSdkHelper.InitSdk. It falls back to UMConfigure.getOaid in four cases: that call fails, the
 * device is unsupported, the value is empty or zero-filled, or no answer arrives within 5 seconds.
 * Whichever source answers first wins, because onSuccess clears the pending timeout and the
 * listener, so the callback fires at most once. postResult then replies on the main thread. Each
 * getOaid call creates a fresh Oaid, so requests share no state.
 */
package com.example.strategy.java.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.example.strategy.App;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OaidPlugin implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    private void postResult(String result, MethodChannel.Result channelResult) {
        // Null or empty OAIDs are sent as "", so Dart always receives a String.
        if (TextUtils.isEmpty(result)) {
            result = "";
        }

        if (channelResult != null) {
            try {
                final String mResult = result;
                // Posting to the main looper keeps the reply on the platform thread that Flutter
                // channels require, whatever thread the SDK callbacks use.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        channelResult.success(mResult);
                    }
                });
            } catch (Throwable ex) {
            }
        }
    }

    public void attachToEngine(FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "oaid.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getOaid".equals(call.method)) {
            // The reply is sent later through postResult; this method returns before the OAID is
            // known.
            if (result == null) return;
            new Oaid().getOaid(App.getInstance().getContext(), new Oaid.OaidCallback() {
                // Left empty, so the pending state of the first SDK is not reported to Dart.
                @Override
                public void onUnavailable() {
                }

                @Override
                public void onOaidObtained(String oaid) {
                    postResult(oaid, result);
                }
            });
        } else {
            if (result == null) return;
            // Unknown method names reply "".
            result.success("");
        }
    }


    private static class Oaid implements IIdentifierListener {

        /**
         * Non-null until the first result is delivered; onSuccess nulls it so later results are
         * dropped.
         */
        private OaidCallback mListener;
        /**
         * Holds the 5-second timeout; it is null when no timeout is pending.
         */
        private Handler mHandler;
        private long mStartTimeMillis;

        /**
         * 调用移动安全联盟的接口，结果回调到 OnSupport
         */
        private int callOaidSdkReflex(Context context) {
            return MdidSdkHelper.InitSdk(context, true, Oaid.this);
        }

        /**
         * Any error, whatever its code or message, starts the UMConfigure fallback while a
         * listener is still waiting.
         */
        private void onError(int errorCode, String msg) {
            if (null != mListener) {
                umOaid();
            }
        }

        private void onSuccess(String oaid, boolean doubleCheck) {
            if (doubleCheck) {
                // A value that is empty or contains eight zeros in a row is retried via
                // UMConfigure. Fallback results arrive with doubleCheck false and skip this check,
                // so they are delivered as they are, even if empty.
                if (TextUtils.isEmpty(oaid) || oaid.contains("00000000")) {
                    umOaid();
                    return;
                }
            }
            if (mHandler != null) {
                // Cancels the pending timeout so it cannot start a second fallback after a
                // successful answer.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (null != mListener) {
                OaidCallback listener = mListener;
                // The listener is cleared before it is invoked, so a late answer from the other
                // source finds null and is ignored.
                mListener = null;
                listener.onOaidObtained(oaid);
            }
        }

        private void umOaid() {
            UMConfigure.getOaid(App.getInstance().getContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    onSuccess(oaid, false);
                }
            });
        }

        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            if (null != mListener) {
                String reason;
                // Supported with a supplier goes to the checked success path; supported without a
                // supplier, or unsupported, goes to the fallback.
                if (isSupport) {
                    if (idSupplier != null) {
                        onSuccess(idSupplier.getOAID(), true);
                        return;
                    } else {
                        reason = "device info empty";
                    }
                } else {
                    reason = "device is not supported";
                }
                onError(0, reason);
            }
        }

        /**
         * 获取OAID
         * 返回 1008614 时结果通过 OnSupport 回调返回，5 秒内无结果则改用友盟获取
         */
        public void getOaid(Context context, OaidCallback listener) {
            mListener = listener;

            mStartTimeMillis = System.currentTimeMillis();

            // With no listener there is nobody to notify, so the SDK is not called.
            if (null == mListener) {
                return;
            }

            try {

                int ret = callOaidSdkReflex(context);
                if (1008614 == ret) {

                    OaidCallback callback = mListener;
                    if (callback != null) {
                        callback.onUnavailable();
                    }


                    // For this return code the answer is awaited in OnSupport, and the timeout
                    // below covers the case where it never comes.
                    mHandler = new Handler(Looper.getMainLooper());
                    // Fires after 5000 ms. If OnSupport already succeeded, the callback was
                    // removed and never runs; otherwise it starts the fallback.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            onError(0, "not support");
                        }
                    }, 5 * 1000);
                } else {
                    // Any other return code is treated as failure and falls back at once.
                    onError(ret, "unknown");
                }
            } catch (Throwable ex) {

                // Exceptions from the SDK call also route to the fallback instead of reaching
                // Flutter.
                onError(0, ex.getMessage());
            }
        }

        public interface OaidCallback {

            /**
             * 不可用回调
             */
            void onUnavailable();

            /**
             * oaid获取到回调
             *
             * @param oaid oaid
             */
            void onOaidObtained(String oaid);
        }
    }
}
