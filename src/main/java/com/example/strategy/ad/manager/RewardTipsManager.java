/*
 * Shows tips during a reward ad, either as a toast that repeats or as a countdown view added to an
 * activity's window. showTip chooses between them. A positive type adds a TopTipView or
 * BottomTipView to the decor view under the id reward_tips. Otherwise a toast is shown, and
 * repeatTipTask shows it again through the main-thread handler. The task repeats the text last
 * given to showTextTip, or, when that is empty, the configured tip for the last type given to
 * showTypedTip. The AdManager used here is the bridge one, not the class in ad.manager.
 */
package com.example.strategy.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.strategy.App;
import com.example.strategy.bridge.ad.AdManager;
import com.example.strategy.ad.data.AdConfig;
import com.example.strategy.util.AppUtils;
import com.example.strategy.java.expand.widgets.BottomTipView;
import com.example.strategy.java.expand.widgets.CountdownLayout;
import com.example.strategy.java.expand.widgets.TopTipView;
import com.stalemate.basis.strategy.R;

/**
 * 激励视频广告提示语展示管理器
 */
public final class RewardTipsManager {

    private static volatile RewardTipsManager instance;
    /**
     * Bound to the main looper, so repeated tips run on the UI thread whichever thread queued
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;
    /**
     * Built together with the toast on first use. showToast treats null here as "toast not built
     * yet".
     */
    private TextView tipTextView;
    /**
     * Set only by showTextTip. When it is non-empty, repeatTipTask shows it in preference to
     * sourceType.
     */
    private String tipText;
    private String sourceType;
    /**
     * Each run shows the tip again. showTextTip always queues the task again, while showTypedTip
     * does so only when it showed a tip. Once started, the tip repeats until cancelTip removes the
     * task.
     */
    private Runnable repeatTipTask = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(tipText)) {
                showTextTip(tipText);
            } else {
                showTypedTip(sourceType);
            }
        }
    };
    /**
     * The activity given to showViewTip, held until cancelTip or hideTip clears it.
     */
    private Activity currentActivity;

    public static RewardTipsManager getInstance() {
        if (instance == null) {
            synchronized (RewardTipsManager.class) {
                if (instance == null) {
                    instance = new RewardTipsManager();
                }
            }
        }
        return instance;
    }

    private void showToastTip(Context context, String tipText) {
        showToast(tipText, Gravity.BOTTOM);
    }

    /**
     * The gravity and the 88 dp offset are applied only when the toast is first built. Later calls
     * reuse that position whatever gravity they pass.
     */
    private void showToast(String showText, int gravity) {
        if (null == tipTextView) {
            toast = new Toast(App.getInstance().getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, AppUtils.getInstance().dpToPx(88.0F));
            View view = View.inflate(App.getInstance().getContext(), R.layout.view_toast, null);
            tipTextView = view.findViewById(R.id.tv_text);
            toast.setView(view);
        }
        if (!TextUtils.isEmpty(showText)) {
            tipTextView.setText(AppUtils.getInstance().parseHtml(showText));
        } else {
            tipTextView.setText("null");
        }
        toast.show();
    }

    /**
     * Stops the repeating toast task, then removes the view tip from activity and lets go of the
     * activity that showed it.
     */
    public void cancelTip(Activity activity) {
        if (null != handler && null != repeatTipTask) {
            handler.removeCallbacks(repeatTipTask);
        }
        removeTipView(activity);
        currentActivity = null;
    }

    /**
     * Falls back to AdManager's activity when showViewTip stored none. Clearing currentActivity
     * stops this manager from holding the Activity afterwards.
     */
    public void hideTip() {
        Activity act = null;
        if (null != currentActivity) {
            act = currentActivity;
        } else {
            act = AdManager.getInstance().getActivity();
        }
        removeTipView(act);
        currentActivity = null;
    }

    /**
     * showViewTip adds the tip as a direct child of the decor view, which is why removeView on the
     * decor view can detach it. Errors are swallowed.
     */
    public void removeTipView(Activity activity) {
        try {
            if (null != activity) {
                Window wind = activity.getWindow();
                ViewGroup con = ((ViewGroup) wind.getDecorView());
                View view = con.findViewById(R.id.reward_tips);
                if (null != view) {
                    con.removeView(view);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * A type above 0 selects the view tip and is passed on as its gravity, 1 for top and 2 for
     * bottom. A type of 0 or below shows the repeating toast, and displaySecond is then ignored.
     */
    public void showTip(Activity act, int tipShowType, int displaySecond, String tipText) {
        if (tipShowType > 0) {
            showViewTip(act, tipShowType, displaySecond, tipText);
        } else {
            showTextTip(tipText);
        }
    }

    /**
     * 显示文本
     */
    public void showTextTip(String tipText) {
        // Storing the text makes repeatTipTask repeat it rather than the typed tip.
        this.tipText = tipText;
        showToastTip(App.getInstance().getContext(), tipText);
        if (null != handler) {
            // Re-shows every 5000 ms through repeatTipTask. Each call queues another copy, and
            // removeCallbacks in cancelTip clears all of them.
            handler.postDelayed(repeatTipTask, 5000);
        }
    }

    /**
     * Shows and schedules nothing when the type is empty, there is no config, the tip switch is
     * not "1", the type is not "1" to "3", or the matching tip is empty.
     */
    public void showTypedTip(String sourceType) {
        AdConfig config = AdManager.getInstance().getAdConfig();
        if (TextUtils.isEmpty(sourceType) || null == config) {
            return;
        }
        if (!"1".equals(config.getTipSwitch())) {
            return;
        }
        boolean canShow = false;
        // Stored only after the switch check, so a disabled switch leaves the previous type in
        // place.
        this.sourceType = sourceType;
        if ("1".equals(sourceType)) {
            if (!TextUtils.isEmpty(config.getFirstTip())) {
                showToastTip(App.getInstance().getContext(), config.getFirstTip());
                canShow = true;
            }
        } else if ("2".equals(sourceType)) {
            if (!TextUtils.isEmpty(config.getSecondTip())) {
                showToastTip(App.getInstance().getContext(), config.getSecondTip());
                canShow = true;
            }
        } else if ("3".equals(sourceType)) {
            if (!TextUtils.isEmpty(config.getThirdTip())) {
                showToastTip(App.getInstance().getContext(), config.getThirdTip());
                canShow = true;
            }
        }
        if (canShow) {
            if (null != handler) {
                // The delay is (3 + tip delay) seconds. For example, if parseInt gives 2, the
                // delay is 1000 * 5 = 5000 ms.
                handler.postDelayed(repeatTipTask, 1000 * (3 + AppUtils.getInstance().parseInt(config.getTipDelay())));
            }
        }
    }

    /**
     * 显示视图提示
     *
     * @param gravity    1：顶部提示，2：底部提示
     */
    public void showViewTip(final Activity act, final int gravity, int displaySecond, String tipText) {
        // Returns without showing anything for empty text or a missing or finishing activity.
        if (TextUtils.isEmpty(tipText)) {
            return;
        }
        if (act == null || act.isFinishing()) {
            return;
        }
        // Stored before the view is built, so hideTip can later clean up in this activity.
        currentActivity = act;
        // Any earlier tip is removed first, so the check below finds one only if that removal
        // failed.
        removeTipView(act);
        ViewGroup con = (ViewGroup) act.getWindow().getDecorView();
        if (null != con.findViewById(R.id.reward_tips)) {
            return;
        }
        CountdownLayout tipView = null;
        try {
            // A gravity other than 1 or 2 creates no view, but the activity stays stored.
            if (1 == gravity) {
                tipView = new TopTipView(act);
            } else if (2 == gravity) {
                tipView = new BottomTipView(act);
            }

            if (null != tipView) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tipView.setText(tipText);
                tipView.setId(R.id.reward_tips);
                con.addView(tipView, params);
                // The countdown starts only after the view has been added to the window.
                tipView.startCountdown(displaySecond);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
