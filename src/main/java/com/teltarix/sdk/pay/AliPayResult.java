/*
 * Copies the three entries of the payV2 result map; a null map or a missing key leaves the
 * matching field null.
 */
package com.teltarix.sdk.pay;

import java.util.Map;

/**
 * 支付宝payV2的返回: resultStatus, memo, result
 */
public class AliPayResult {

    private String resultStatus;
    private String memo;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            memo = rawResult.get("memo");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
