// Stand-in for the ad network's activity, for this app's host: an empty Activity.
package com.kwad.sdk.api.proxy;

import android.app.Activity;

public class BaseProxyActivity extends Activity {
}
