package com.u8.sdk.plugin;

import android.util.Log;

/** Stand-in for the U8 aggregation SDK's U8Analytics plugin (no channel behind it): it logs the event. */
public class U8Analytics {
    private static U8Analytics instance;

    public static U8Analytics getInstance() {
        if (instance == null) {
            instance = new U8Analytics();
        }
        return instance;
    }

    public void logout() {
        Log.d("U8SDK", "U8Analytics.logout");
    }
}
