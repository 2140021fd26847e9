/*
 * Two stateless static helpers. One turns a URI into a file path, taking a file URI's path as it
 * is and asking MediaSaver with App's context for any other scheme. The other writes a map of
 * cookies onto a CookieManager.
 */
package com.example.strategy.image;

import android.net.Uri;
import android.webkit.CookieManager;

import com.example.strategy.App;

import java.util.Map;

public class CookieUtils {

    /**
     * The file path of a file URI, or of a content URI through the media DATA column; null
     * otherwise.
     */
    public static String getPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return MediaSaver.getFilePath(uri, App.getInstance().getContext());
    }

    /**
     * Sets each name=value pair as a cookie of the page's URL.
     */
    public static void setCookies(String url, CookieManager cookieManager, Map<String, String> cookies) {
        if (url == null || cookies == null) {
            return;
        }
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
        // A null url or map returns before flushing; an empty map still flushes. Names and values
        // are joined as they are, with no escaping.
        cookieManager.flush();
    }
}
