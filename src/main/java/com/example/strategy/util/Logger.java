/*
 * Static switch that passes debug and error messages to the Android log only while enabled is
 * true.
 */
package com.example.strategy.util;

import android.util.Log;

public class Logger {


    private  static  boolean enabled;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

}
