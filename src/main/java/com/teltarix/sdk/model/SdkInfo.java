/*
 * Process-wide holder of the appId and channel that HttpRequest adds to every request. init() must
 * run before the first request, or both are left out of the form as null.
 */
package com.teltarix.sdk.model;

import android.content.Context;

/**
 * SDK的初始化信息: 应用ID与渠道号, 请求时一并发送
 */
public class SdkInfo {

    // 登录有效期 7天
    private static final long LOGIN_EXPIRE_TIME = 7L * 24 * 60 * 60 * 1000;

    private static SdkInfo sInstance;
    private static Context sContext;

    private String mAppId;
    private String mChannel;

    public static synchronized SdkInfo get(Context context) {
        // Each call refreshes the stored application Context, so getContext() returns null until
        // the first get().
        sContext = context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public void init(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannel() {
        return mChannel;
    }

    // 最近一次get(Context)的应用Context, 供无Context的调用方(如AlipayChecker)读取配置
    public static Context getContext() {
        return sContext;
    }

    public long getLoginExpireTime() {
        return LOGIN_EXPIRE_TIME;
    }
}
