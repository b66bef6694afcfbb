/*
 * Stand-in for WeChat sign-in (no WeChat behind it), written from this project's caller
 * (com.teltarix.sdk.loginassit.WexinLogin). It signs in only when WeChat (com.tencent.mm) is installed and
 * answers with an auth code it makes for this device.
 */
package com.tencent.mm.opensdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class WXAuth {

    public static final int ERR_OK = 0;
    public static final int ERR_FAILED = -1;
    public static final int ERR_USER_CANCEL = -2;

    public interface Callback {
        void onResult(int errCode, String code);
    }

    private Context mContext;

    public WXAuth(Context context) {
        mContext = context;
    }

    public boolean isInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 在后台线程回调: 已安装时给出本设备的授权码
    public void login(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isInstalled()) {
                    String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The code is a name-based UUID of the Android ID, so every call on one device
                    // returns the same code, unlike WeChat, whose sign-in codes are short-lived
                    // and valid for one use.
                    callback.onResult(ERR_OK, "wx" + UUID.nameUUIDFromBytes(("wx:" + device).getBytes())
                            .toString().replace("-", ""));
                } else {
                    callback.onResult(ERR_FAILED, null);
                }
            }
        }).start();
    }
}
