package com.qq.e.comm.managers.setting;

/**
 * Stand-in for GDT's GlobalSetting (no ad network behind it), written from this project's callers.
 */
public class GlobalSetting {

    // 替身没有广告服务器可告知渠道
    public static void setChannel(int channel) {
    }
}
