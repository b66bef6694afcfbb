package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for GDT's GDTAdSdk (no ad network behind it), written from this project's callers.
 * start answers on the main looper: success, or failure when no app id was given.
 */
public class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String sAppId;

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    public static void start(final OnStartListener listener) {
        final String appId = sAppId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onStartFailed(new IllegalStateException("app id is empty"));
                } else {
                    listener.onStartSuccess();
                }
            }
        });
    }
}
