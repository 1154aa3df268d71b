/*
 * Wraps android.util.Log so that every call is dropped while DEBUG is false. When DEBUG is true,
 * each method forwards to the same-named Log method, and w(Throwable) uses TAG as the tag.
 */
package com.ixnomex.dinox.base;

import android.util.Log;

@SuppressWarnings("unused")
public class CustomLog {
    public static final String TAG = "CustomLog";

    /**
     * Because this is a constant, turning logging on needs a source change and a rebuild, not a
     * runtime setting.
     */
    public static final boolean DEBUG = false;


    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(tag, msg, tr);
        }
    }

    public static void w(Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, tr);
        }
    }
}
