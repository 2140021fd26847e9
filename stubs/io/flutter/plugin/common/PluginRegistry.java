package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Stand-in for Flutter's plugin listener interfaces for activity and permission results.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
