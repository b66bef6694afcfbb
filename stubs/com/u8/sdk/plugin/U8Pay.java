package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

/** Stand-in for the U8 aggregation SDK's U8Pay plugin (no channel behind it): every pay answers unpaid. */
public class U8Pay {
    private static U8Pay instance;

    public static U8Pay getInstance() {
        if (instance == null) {
            instance = new U8Pay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        Log.d("U8SDK", "pay " + params);
        U8SDK.getInstance().onResult(11, "unpaid: no pay channel for " + params.getProductName());
    }
}
