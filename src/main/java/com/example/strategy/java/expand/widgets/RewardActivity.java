/*
 * Runs one rewarded-video request and reports its outcome through AdManager's result subject.
 * onCreate registers for app-wide activity lifecycle events and reads the ad id, scene and tip
 * settings from the intent. TopOnAdManager then loads the ad into adListener, which shows it,
 * tracks whether it ran or was clicked, and finishes this screen on close. finish() emits an
 * AdData when the ad ran, or null otherwise, then completes. Errors show a message and a close
 * button instead of finishing on their own.
 */
package com.example.strategy.java.expand.widgets;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.bytedance.pangle.activity.GenerateProxyActivity;
import com.example.strategy.ad.callback.RewardVideoAdListener;
import com.example.strategy.ad.data.AdData;
import com.example.strategy.ad.manager.AdManager;
import com.example.strategy.ad.manager.RewardTipsManager;
import com.example.strategy.ad.manager.TopOnAdManager;
import com.kwad.sdk.api.proxy.BaseProxyActivity;
import com.qq.e.ads.ADActivity;
import com.stalemate.basis.strategy.R;

public class RewardActivity extends Activity implements Application.ActivityLifecycleCallbacks {
    private String adId;
    private String scene;
    private String rewardInfo;
    private String tips;
    private int delaySecond;
    private int gravity;
    /**
     * Set once the ad shows, is clicked, verifies or closes. It decides what finish() emits and
     * makes later errors be ignored.
     */
    private boolean adFinished = false;
    private boolean adClicked = false;
    private boolean adFailed;
    private TextView closeView;
    private RequstView loadingView;
    /**
     * Captured from the lifecycle callbacks when the ad's own full-screen activity starts, so tips
     * are drawn over the ad rather than over this screen. It stays null until that happens.
     */
    private Activity adActivity;
    private String defaultSource = "8";
    private RewardVideoAdListener adListener = new RewardVideoAdListener() {
        @Override
        public void onError(int code, String message, String hint) {
            // After the ad has run, errors are dropped, so they neither change the result nor
            // bring up the error UI.
            if (adFinished) {
                return;
            }
            adFailed = true;
            showMessage("code:"+code + ",message:"+message + ",adInfo:"+hint);
        }

        @Override
        public void onRewardVideoLoaded(ATRewardVideoAd rewardVideoAd) {
            // The load can complete after the user has left. Showing into a finishing activity is
            // skipped and reported as an error instead.
            if (!isFinishing() && rewardVideoAd != null && rewardVideoAd.isAdReady()) {
                rewardVideoAd.show(RewardActivity.this);
                AdManager.getInstance().onSuccess();
            } else {
                showMessage("activity finish");
            }
        }

        @Override
        public void onClick() {
            adClicked = true;
            adFinished = true;
            AdManager.getInstance().onClick();
        }

        @Override
        public void onShow() {
            // Showing counts as completion with no platform id. onRewardVerify later fills
            // rewardInfo from TopOnAdManager if it is still empty.
            onAdCompleted(null);
        }

        public void onAdCompleted(String platformId) {
            rewardInfo = platformId;
            adFinished = true;
            if (!TextUtils.isEmpty(tips)) {
                // The tip uses the gravity, delay and text read from the intent, and appears only
                // when tips text was passed.
                RewardTipsManager.getInstance().showTip(adActivity, gravity, delaySecond, tips);
            }
            AdManager.getInstance().onAdSourceSelected(scene);
        }

        @Override
        public void onRewardVerify() {
            adFinished = true;
            if (TextUtils.isEmpty(rewardInfo)) {
                rewardInfo = TopOnAdManager.getInstance().getPlatformId();
            }
            AdManager.getInstance().onRewardVerify();
        }

        @Override
        public void onClose() {
            adFinished = true;
            RewardTipsManager.getInstance().cancelTip(adActivity);
            finish();
        }
    };

    private void parseIntent(Intent intent) {
        scene = intent.getStringExtra("scene");
        adId = intent.getStringExtra("id");
        tips = intent.getStringExtra("tips");
        delaySecond = intent.getIntExtra("delaySecond", 0);
        gravity = intent.getIntExtra("gravity", 0);
        loadAdIfValid();
    }

    private void requestAd(String id) {
        showLoading("请稍等...");
        TopOnAdManager.getInstance().loadRewardVideo(id, scene, adListener);
    }

    /**
     * Both flags are reset before each request, so a request started again from onNewIntent begins
     * with a clean result.
     */
    private void loadAdIfValid() {
        if (TextUtils.isEmpty(adId)) {
            showMessage("adPost is avail " + adId);
            return;
        }
        adClicked = false;
        adFinished = false;
        requestAd(adId);
    }

    @Override
    public void finish() {
        super.finish();
        getApplication().unregisterActivityLifecycleCallbacks(this);
        AdManager.getInstance().setVerbose(false);
        TopOnAdManager.getInstance().clearRewardState();
        // Example: an ad that was shown and clicked, with no current source, gives sourceName "8",
        // tag "1", hint adId and sourceId rewardInfo.
        if (adFinished) {
            AdData data = new AdData();
            String currentSource = AdManager.getInstance().getAdSource();
            data.setHint(adId);
            data.setSourceName(TextUtils.isEmpty(currentSource) ? defaultSource : currentSource);
            data.setTag(adClicked ? "1" : "0");
            data.setSourceId(rewardInfo);
            AdManager.getInstance().getResultSubject().onNext(data);
        } else {
            AdManager.getInstance().getResultSubject().onNext(null);
        }
        AdManager.getInstance().getResultSubject().onCompleted();
    }

    public void showMessage(String msg) {
        // Every message shown here is also reported to AdManager as an error with code 0,
        // including the empty-id case.
        AdManager.getInstance().onError(0, msg, adId);
        RewardTipsManager.getInstance().cancelTip(adActivity);
        if (loadingView != null){
            loadingView.hideLoading(msg);
        }
        if (closeView != null){
            closeView.setVisibility(View.VISIBLE);
            // The close button stays hidden while loading and appears here, letting the user leave
            // after an error.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void showLoading(String text){
        if (loadingView != null){
            loadingView.showLoading(text);
        }
        if (closeView != null){
            closeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Only these proxy and ad activity types are remembered. Any other activity leaves
        // adActivity as it was.
        if (activity instanceof BaseProxyActivity || activity instanceof ADActivity || activity instanceof GenerateProxyActivity) {
            adActivity = activity;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        loadingView = findViewById(R.id.loading_view);
        closeView = findViewById(R.id.tv_close);
        closeView.setText("关闭");
        AdManager.getInstance().setVerbose(true);
        // Registered here and unregistered in finish() and onDestroy(), so callbacks stop once
        // this screen closes or is destroyed.
        getApplication().registerActivityLifecycleCallbacks(this);
        parseIntent(getIntent());
    }
    @Override
    protected void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(this);
        RewardTipsManager.getInstance().cancelTip(adActivity);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press runs the default back handling, which finishes this screen and emits
        // the result. Repeated key events from holding the key are passed on unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }
}
