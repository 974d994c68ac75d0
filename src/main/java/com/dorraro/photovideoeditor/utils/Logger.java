/*
 * Static switch in front of android.util.Log: each method writes only while enabled is true.
 * String.valueOf turns a null message into the text "null". log and debug both write at debug
 * level, and print writes at verbose level.
 */
package com.dorraro.photovideoeditor.utils;

import android.util.Log;

/**
 * Thin switchable wrapper around android.util.Log; MyApplication turns it off at start.
 */
public class Logger {
    private static boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    public static void print(String tag, String message) {
        if (enabled) Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        if (enabled) Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, String.valueOf(message));
    }
}
