/*
 * Forwards info and error lines to android.util.Log only while the static isDebug flag is set; it
 * starts false, so by default nothing is logged.
 */
package com.example.bvrecognizer;

import android.util.Log;

/**
 * 日志开关：isDebug 为 true 时才输出
 */
public class L {
    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
