/*
 * Shows a splash ad full screen and reports its outcome through AdManager's result subject.
 * onCreate either displays an ad TopOnAdManager already holds, registering itself as that ad's
 * callback, or starts a load with the intent's id and scene and gets the ad through
 * onSplashLoaded. Errors, timeouts and closes all end in finish(). That emits an AdData if an ad
 * was shown, or null otherwise, then completes the subject.
 */
package com.example.strategy.java.expand.widgets;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anythink.splashad.api.ATSplashAd;
import com.example.strategy.ad.callback.SplashAdListener;
import com.example.strategy.ad.data.AdData;
import com.example.strategy.ad.manager.AdManager;
import com.example.strategy.ad.manager.TopOnAdManager;
import com.stalemate.basis.strategy.R;

public class SplashActivity extends AppCompatActivity implements SplashAdListener {
    private FrameLayout adContainer;
    private String adId;
    private boolean adShown = false;
    private boolean clicked = false;

    @Override
    public void onError(int code, String msg, String adInfo) {
        AdManager.getInstance().onError(0, msg, adId);
        finish();
    }

    @Override
    public void onSplashLoaded(ATSplashAd splashAd) {
        // A load that arrives after finishing has begun is dropped, so nothing is shown into a
        // closing activity.
        if (isFinishing()) {
            return;
        }
        if (adContainer != null && splashAd != null) {
            adShown = true;
            adContainer.removeAllViews();
            splashAd.show(this, adContainer);
            AdManager.getInstance().onSuccess();
        } else {
            // A missing container or ad is handled like a close, so the activity still ends and
            // reports null.
            onClose();
        }
    }

    @Override
    public void onSplashFinished() {
        // Reports a "TimeOut" error before finishing whether or not an ad was shown. The emitted
        // result still depends on adShown.
        AdManager.getInstance().onError(0, "TimeOut", adId);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make the activity disappear without the default exit
        // transition.
        overridePendingTransition(0, 0);
        AdManager.getInstance().setVerbose(false);
        if (adShown) {
            AdData adData = new AdData();
            adData.setHint(adId);
            // Tag is "1" if onClick ran during the show, else "0". No source name is set on this
            // path.
            adData.setTag(clicked ? "1" : "0");
            AdManager.getInstance().getResultSubject().onNext(adData);
        } else {
            AdManager.getInstance().getResultSubject().onNext(null);
        }
        AdManager.getInstance().getResultSubject().onCompleted();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setFullscreen(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit changes. Turning it on sets the bit; turning it off
        // clears it with a mask and leaves other flags as they were.
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick() {
        clicked = true;
        AdManager.getInstance().onClick();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setFullscreen(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On Lollipop and later the translucent flags set above are cleared again, and
            // layout-fullscreen flags with a transparent status bar take their place. The
            // translucent flag therefore remains only on KitKat.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        AdManager.getInstance().setVerbose(true);
        adContainer = findViewById(R.id.ad_container);
        ATSplashAd splashAd = TopOnAdManager.getInstance().getSplashAd();
        if (splashAd != null) {
            TopOnAdManager.getInstance().setSplashCallback(this);
            onSplashLoaded(splashAd);
        } else {
            adId = getIntent().getStringExtra("id");
            String scene = getIntent().getStringExtra("scene");
            // A missing scene defaults to "9". adId is read from the intent only on this path.
            TopOnAdManager.getInstance().loadSplash(adId, TextUtils.isEmpty(scene) ? "9" : scene, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onShow() {
        AdManager.getInstance().onAdSourceSelected("9");
    }
}
