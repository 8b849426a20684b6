package com.lanrevio.kezako.rebus.util;

import android.util.Log;

/**
 * App log under one tag. With arguments the message is a String.format pattern.
 */
public class AppLog {

    private static final String TAG = "KR";

    public static void d(String msg, Object... args) {
        Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
