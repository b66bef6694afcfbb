/*
 * Reads the holiday flag and remaining minutes from a JSON object; missing or non-numeric fields
 * become 0.
 */
package com.teltarix.sdk.params;

import org.json.JSONObject;

/**
 * 未成年人的节假日/可玩时长信息: {"isHoliday": 0|1, "remainTime": 今天还可游戏的分钟数}
 */
public class Nonage {

    private int isHoliday;
    private int remainTime;

    public Nonage(JSONObject json) {
        isHoliday = json.optInt("isHoliday");
        remainTime = json.optInt("remainTime");
    }

    public int getIsHoliday() {
        return isHoliday;
    }

    public int getRemainTime() {
        return remainTime;
    }
}
