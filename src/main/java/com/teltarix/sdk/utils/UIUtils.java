/*
 * Converts display size from pixels to density-independent units: 1080 px wide at density 3 gives
 * 360, and 1920 px high at zoom 0.5 gives 320.
 */
package com.teltarix.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    // 屏幕高度(dp)乘以zoom
    public static float getScreenHeightDp(Context context, float zoom) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density * zoom;
    }
}
