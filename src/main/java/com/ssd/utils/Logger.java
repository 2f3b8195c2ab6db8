/*
 * A thin static wrapper over android.util.Log. Its e method logs the throwable's text as the
 * message, along with its stack trace.
 */
package com.ssd.utils;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
