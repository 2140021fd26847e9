/*
 * A CountdownLayout variant that inflates view_bottom_layout and shows its text as parsed HTML in
 * window_text.
 */
package com.example.strategy.java.expand.widgets;

import android.content.Context;
import android.widget.TextView;

import com.example.strategy.util.AppUtils;
import com.stalemate.basis.strategy.R;

public class BottomTipView extends CountdownLayout {

    public BottomTipView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bottom_layout;
    }

    @Override
    public void setText(String text) {
        // The base setter runs first, then window_text gets the parseHtml result of the same
        // string.
        super.setText(text);
        TextView textView = findViewById(R.id.window_text);
        textView.setText(AppUtils.getInstance().parseHtml(text));
    }
}
