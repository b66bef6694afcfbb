/*
 * Always returns null, whatever price, subject, body, order id or attach is passed.
 */
package com.teltarix.sdk.utils;

/**
 * 支付宝订单信息: 应用内不保存商户私钥, 订单由服务器签名(见Alipay.execPayAfterGetPayInfoFromServer)
 */
public class AlipayHelper {

    public static String getSignedOrderInfo(String price, String subject, String body, String orderId, String attach) {
        return null;
    }
}
