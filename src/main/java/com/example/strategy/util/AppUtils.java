/*
 * Lazily created singleton with helpers for converting between dp and pixels, reading the screen
 * size, finding an Activity from a Context, parsing HTML and integers leniently, and detaching
 * views. It also reads a JSON entry packed inside the installed APK and keeps the resulting AdInfo
 * in the instance field config, so later calls to getChannelConfig return that same object.
 * Display metrics always come from the App singleton, so these helpers assume App is already set
 * up.
 */
package com.example.strategy.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.example.strategy.App;
import com.example.strategy.ad.data.AdInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Null until the first getChannelConfig call, which fills it once and hands out this object
     * from then on.
     */
    private AdInfo config;

    /**
     * Declared volatile so that a thread seeing a non-null instance in the unsynchronised first
     * check also sees a fully constructed object.
     */
    private volatile static AppUtils instance;

    /**
     * Double-checked locking takes the lock only while instance is still null, and the second
     * check stops two racing threads from each creating an object.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            synchronized (AppUtils.class) {
                if (instance == null) {
                    instance = new AppUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the whole stream as text in the platform default charset and appends "\n" after every
     * line, so "a\r\nb" comes back as "a\nb\n". Any failure, including a null stream, is printed
     * and leaves the result as "".
     */
    private String readStream(InputStream inputStream) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        String result = "";
        try {
            inputReader = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuffer buffer = new StringBuffer();
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            result = buffer.toString();
            inputStream.close();
            bufReader.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return result;
    }

    public int dpToPx(float dpValue) {
        final float scale = App.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Unwraps ContextThemeWrapper base contexts until it reaches an Activity. It returns null for
     * a null context or for any other kind of context, such as the application context.
     */
    public Activity getActivity(Context cxt) {
        if (cxt == null) {
            return null;
        } else if (cxt instanceof Activity) {
            return (Activity) cxt;
        } else {
            return cxt instanceof ContextThemeWrapper ? getActivity(((ContextThemeWrapper) cxt).getBaseContext()) : null;
        }
    }

    /**
     * Never returns null: null or empty input gives an empty span, and if Html.fromHtml throws,
     * the raw text comes back without styling.
     */
    public Spanned parseHtml(String string) {
        if (TextUtils.isEmpty(string)) {
            return new SpannableString("");
        }
        try {
            return Html.fromHtml(string);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return new SpannableString(string);

    }

    /**
     * Returns 0 for null, empty or unparsable text such as "12a" or "3000000000", so a real 0
     * cannot be told apart from a failure.
     */
    public int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.valueOf(value);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 0;
        }
    }

    /**
     * Opens the APK at sourceDir as a zip, reads META-INF/channelconfig.json, and copies site_id
     * into adId and soft_id into adScene. If the entry is missing or unreadable, a blank AdInfo is
     * cached. If a key is absent, filling stops at that key. Either way the APK is not read again
     * on later calls.
     */
    public AdInfo getChannelConfig() {
        if (config == null) {
            config = new AdInfo();
            String apkPath = App.getInstance().getContext().getApplicationInfo().sourceDir;

            String json = "";

            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(apkPath);
                // When the entry is absent, getEntry returns null and getInputStream throws. The
                // empty catch absorbs this and json stays empty.
                ZipEntry zipEntry = zipfile.getEntry("META-INF/channelconfig.json");
                json = readStream(zipfile.getInputStream(zipEntry));
            } catch (Exception e) {

            } finally {
                // The zip is closed whether or not reading succeeded. By then readStream has
                // already consumed the entry's stream.
                try {
                    if (zipfile != null) {
                        zipfile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    config = new AdInfo();
                    config.setAdId(obj.getString("site_id"));
                    config.setAdScene(obj.getString("soft_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return config;
    }


    public int getScreenHeight() {
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        return dm.heightPixels;//获取屏幕分辩率高度
    }

    public int getScreenWidth() {
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels;//获取屏幕分辩率宽度
    }

    /**
     * Converts the pixel width back to whole dp; for example, 1080 px at density 3 gives 360.
     */
    public float getScreenWidthDp() {
        return pxToDp(getScreenWidth());
    }

    /**
     * A density of zero or less is treated as 1 to avoid dividing by zero. Rounding works as in
     * dpToPx: 100 px at density 3 gives 33.33 + 0.5, which becomes 33.
     */
    public int pxToDp(float pxValue) {
        float density = App.getInstance().getContext().getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1;
        }
        return (int) (pxValue / density + 0.5f);
    }


    /**
     * Removes the group only when its parent is itself a ViewGroup, freeing it to be added
     * elsewhere. Null or unattached views are left as they are.
     */
    public void removeFromParent(ViewGroup view) {
        try {
            if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
