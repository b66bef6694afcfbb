package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.ShareParams;
import com.u8.sdk.U8SDK;

/** Stand-in for the U8 aggregation SDK's U8Share plugin (no channel behind it): sharing fails with a reason. */
public class U8Share {
    private static U8Share instance;

    public static U8Share getInstance() {
        if (instance == null) {
            instance = new U8Share();
        }
        return instance;
    }

    public void share(ShareParams params) {
        Log.d("U8SDK", "share " + params);
        U8SDK.getInstance().onResult(24, "no share channel for " + params.getTitle());
    }
}
