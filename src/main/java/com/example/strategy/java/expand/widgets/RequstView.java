/*
 * Loading indicator with a progress bar and one text line, inflated from view_requst. showLoading
 * shows the bar with a message. hideLoading hides the bar and replaces the message, so the same
 * text view carries both progress text and result text.
 */
package com.example.strategy.java.expand.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.stalemate.basis.strategy.R;

public class RequstView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView contentView;

    /**
     * There is no context-only constructor, so code creating this view must pass an AttributeSet
     * argument, which may be null.
     */
    public RequstView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RequstView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        View.inflate(context, R.layout.view_requst, this);
        progressBar = findViewById(R.id.view_progress);
        contentView = findViewById(R.id.view_content);
    }

    public void showLoading(String text) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    public void hideLoading(String text) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setText(text);
        }
    }
}
