package com.u8.sdk.plugin;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.verify.UToken;

import java.util.Arrays;

/**
 * Stand-in for the U8 aggregation SDK's U8User plugin (no channel behind it), written from this project's callers.
 * 登录: 设备游客 (Android ID) 或指定的用户; 结果像渠道一样经 U8SDK 交给监听器。
 */
public class U8User {
    private static final String TAG = "U8SDK";
    private static U8User instance;

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    public String getChannelName() {
        return U8SDK.getInstance().getMetaData("channelName");
    }

    /** 没有渠道时能做的功能 */
    public boolean isSupport(String method) {
        return Arrays.asList("login", "logout", "switchLogin", "submitExtraData").contains(method);
    }

    public void login() {
        String androidId = Settings.Secure.getString(U8SDK.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        login("guest_" + androidId);
    }

    public void login(String user) {
        U8SDK sdk = U8SDK.getInstance();
        if (TextUtils.isEmpty(user)) {
            // 没有用户: U8 服务器的验证失败
            sdk.onAuthResult(new UToken());
            return;
        }
        String username = getChannelName() + "_" + user;
        sdk.onAuthResult(new UToken(username.hashCode() & 0x7fffffff, user, username, user,
                EncryptUtils.md5(user + sdk.getAppKey())));
    }

    public void switchLogin() {
        U8SDK.getInstance().onSwitchAccount();
    }

    public void logout() {
        U8SDK.getInstance().onResult(8, "logout");
    }

    public void realNameRegister() {
        U8SDK.getInstance().onResult(28, "no real-name service without a channel");
    }

    public void submitExtraData(UserExtraData data) {
        Log.d(TAG, "submitExtraData " + data);
    }

    public void exit() {
        Log.d(TAG, "exit: no channel exit dialog");
    }

    public void showAccountCenter() {
        Log.d(TAG, "showAccountCenter: no channel account center");
    }

    public void showCallCenter() {
        Log.d(TAG, "showCallCenter: no channel call center");
    }

    public void showPrivacyPolicy() {
        Log.d(TAG, "showPrivacyPolicy: no channel privacy policy");
    }
}
