/*
 * Stand-in for QQ sign-in (no QQ behind it), written from this project's caller
 * (com.teltarix.sdk.loginassit.QQLogin). It signs in only when QQ (com.tencent.mobileqq) is installed and
 * answers with an openid it makes for this device.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class QQAuth {

    public static final int ERR_OK = 0;
    public static final int ERR_FAILED = -1;
    public static final int ERR_USER_CANCEL = -2;

    public interface Callback {
        void onResult(int errCode, String openid);
    }

    private Activity mActivity;

    public QQAuth(Activity activity) {
        mActivity = activity;
    }

    // 在后台线程回调: 已安装时给出本设备的openid
    public void login(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    callback.onResult(ERR_FAILED, null);
                    return;
                }
                String device = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The openid depends only on the Android ID, so every QQ account on this device
                // gets the same one, unlike QQ, where the openid belongs to the QQ account signed
                // in for the app.
                callback.onResult(ERR_OK, UUID.nameUUIDFromBytes(("qq:" + device).getBytes())
                        .toString().replace("-", "").toUpperCase());
            }
        }).start();
    }
}
