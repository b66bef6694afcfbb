/*
 * Wraps android.util.Log and reads TeltarixSdk.IsDebug on every call, so a change to the flag
 * takes effect at once, while e always writes whatever the flag says.
 */
package com.teltarix.sdk.utils;

import com.teltarix.sdk.TeltarixSdk;

/**
 * 日志: d与i只在调试模式(TeltarixSdk.IsDebug)下输出
 */
public class Log {

    public static void d(String tag, String msg) {
        if (TeltarixSdk.IsDebug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (TeltarixSdk.IsDebug) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
