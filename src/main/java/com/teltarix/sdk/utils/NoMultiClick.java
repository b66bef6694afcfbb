/*
 * Accepts a click only when at least 1000 ms have passed since the last accepted one.
 */
package com.teltarix.sdk.utils;

/**
 * 防重复点击: 距上次接受的点击超过1秒时返回true
 */
public class NoMultiClick {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static and shared by every caller; it starts at 0, so the very first call returns true.
     * Rejected clicks do not move it: with a click accepted at 0 ms, a click at 900 ms returns
     * false and one at 1000 ms returns true.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
