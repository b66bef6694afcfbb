/*
 * Connects a pay method back to the payment module: it reports a result code, message and the
 * reporting IPay, and obtains the request object for server calls.
 */
package com.teltarix.sdk.framework;

import com.teltarix.sdk.pay.IPay;
import com.teltarix.sdk.request.IPayRequest;

/**
 * 支付方式回调支付模块: code 0 成功, 1 失败, 2 取消, 3 等待确认
 */
public interface IPayFunction {
    void notifyPayResult(int code, String msg, IPay pay);
    IPayRequest getPayRequest();
}
