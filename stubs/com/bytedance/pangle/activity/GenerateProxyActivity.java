// Stand-in for the ad network's activity, for this app's host: an empty Activity.
package com.bytedance.pangle.activity;

import android.app.Activity;

public class GenerateProxyActivity extends Activity {
}
