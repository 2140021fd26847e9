// Stand-in for the ad network's full-screen ad activity, for this app's host.
package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.anythink.core.standin.StandIn;

/**
 * Shows the full-screen ad registered by show(activity): a coloured "Ad" view tagged "ad".
 * A tap on it reports a click; finish() (e.g. back) reports the close once.
 */
public class ADActivity extends Activity {
    private StandIn.FullScreenAd ad;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = StandIn.showing();
        int colour = ad != null ? ad.colour() : StandIn.COLOUR_INTERSTITIAL;
        TextView view = StandIn.placeholder(this, "Ad", colour);
        view.setTextSize(40);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandIn.log("full-screen ad clicked");
                if (ad != null) {
                    ad.onClicked();
                }
            }
        });
        setContentView(view);
        if (ad == null) {
            StandIn.log("ADActivity opened without an ad to show");
        } else if (savedInstanceState == null) {
            StandIn.log("full-screen ad shown");
            ad.onShown();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!closed) {
            closed = true;
            StandIn.log("full-screen ad closed");
            if (ad != null) {
                StandIn.closed(ad);
                ad.onClosed();
            }
        }
    }
}
