/*
 * Base layout that inflates a subclass-supplied layout and can count seconds down in its
 * window_text view. Each tick shows the set text followed by the remaining seconds, and the reward
 * tip is hidden when time runs out. The constructor calls getLayoutId and then initView, so both
 * run before the subclass's own field initialisers. The timer is cancelled when the view leaves
 * the window.
 */
package com.example.strategy.java.expand.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.strategy.ad.manager.RewardTipsManager;
import com.example.strategy.util.AppUtils;
import com.stalemate.basis.strategy.R;

import java.util.Locale;

public abstract class CountdownLayout extends LinearLayout {
    private TextView timeView;
    private String text;
    private CountDownTimer  countDownTimer;

    public CountdownLayout(Context context) {
        this(context,null);
    }

    public CountdownLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountdownLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        View.inflate(context, getLayoutId(), this);
        initView();
    }

    protected abstract void initView ();
    protected abstract int getLayoutId();

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    public void startCountdown(int second) {
        // Values outside 1..3599, or a layout without window_text, do nothing and leave any
        // running timer untouched. Otherwise a running timer is replaced.
        if (second > 0 && second < 3600) {
            if (findViewById(R.id.window_text) == null){
                return;
            }
            timeView = findViewById(R.id.window_text);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The extra 500 ms keeps the first tick at the full count after integer division. For
            // 5 seconds the timer runs 5500 ms, and 5500 / 1000 shows 5 rather than 4.
            countDownTimer = new CountDownTimer(second * 1000L + 500, 1000) {
                @Override
                public void onFinish() {
                    RewardTipsManager.getInstance().hideTip();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (timeView != null) {
                        long second = millisUntilFinished / 1000;
                        String time = String.format(Locale.CHINESE, "(%d秒)", second);
                        timeView.setText(AppUtils.getInstance().parseHtml(text+time));
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelCountdown();
        super.onDetachedFromWindow();
    }

    public void setText (String text) {
        this.text = text;
    }
}
