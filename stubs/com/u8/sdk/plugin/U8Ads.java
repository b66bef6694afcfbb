package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.U8AdParams;
import com.u8.sdk.U8SDK;

/** Stand-in for the U8 aggregation SDK's U8Ads plugin (no channel behind it): every ad fails with a reason. */
public class U8Ads {
    private static U8Ads instance;

    public static U8Ads getInstance() {
        if (instance == null) {
            instance = new U8Ads();
        }
        return instance;
    }

    private void noAd(String type) {
        U8SDK.getInstance().onResult(41, "no ad channel for " + type);
    }

    public void bannerAd() {
        noAd("banner");
    }

    public void insertAd() {
        noAd("insert");
    }

    public void nativeAd(U8AdParams params) {
        noAd("native");
    }

    public void rewardAd() {
        noAd("reward");
    }

    public void splashAd() {
        noAd("splash");
    }

    public void nativeClose() {
        Log.d("U8SDK", "nativeClose: no native ad shown");
    }
}
