// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.anythink.core.standin.StandIn;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fetches nothing: shows a plain coloured placeholder for any url. */
    public void setImage(String url) {
        // The SDK's view loads and shows the image at url, while this stub ignores url.
        setImageDrawable(new ColorDrawable(StandIn.COLOUR_NATIVE_IMAGE));
    }
}
