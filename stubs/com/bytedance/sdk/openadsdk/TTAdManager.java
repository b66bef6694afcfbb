package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for Pangle's ad manager (no ad network behind it), written from this project's callers.
 */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    // 替身不需要任何权限
    public void requestPermissionIfNecessary(Context context) {
    }
}
