package io.flutter.plugin.platform;

import android.view.View;

/**
 * Stand-in for Flutter's platform view: an Android view that Flutter shows.
 */
public interface PlatformView {
    View getView();

    void dispose();
}
