/*
 * Defines the server calls the payment channels use: fetching signed payment arguments per
 * channel, remaining amount, channel list, query results and orders. Each reports through a
 * ResponseCallback typed to its payload.
 */
package com.teltarix.sdk.request;

import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.model.PayInfo;
import com.teltarix.sdk.params.PayParams;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IPayRequest {
    /**
     * Interface fields are implicitly static and final; this endpoint sits beside queryAlipayArgs.
     */
    public String ALIPAY_PAYINFO_URL = "https://api.example/api/pay/apply";
    /**
     * Alipay reads the signed order string from the "orderinfo" key of the JSON passed to the
     * callback.
     */
    public void queryAlipayArgs(PayParams payParams, ResponseCallback<JSONObject> callback);

     public String GAMEAMOUNT_URL = "https://api.example/api/user/remainingPay";
    public void queryGameAmount(String userId, String channelOrder, ResponseCallback<Integer> callback);

    public void queryPayList(Map<String, String> payCfgParams, ResponseCallback<List<PayInfo>> callback);
    void queryWechatpayArgs(PayParams params, ResponseCallback<JSONObject> callback);
    void queryShenzhouPay(ResponseCallback<String> callback);
    public void requestSwiftPayUrl(PayParams params, ResponseCallback<JSONObject> callback);
	public void querySwiftPayResult(String sdkTranNo,String tranNo,String orderNo,ResponseCallback<JSONObject> callback);
	/**
	 * TorrarelSandboxPay uses only the response code and message from this call, not its JSON
	 * body.
	 */
	public void querySandboxArgs(PayParams params, ResponseCallback<JSONObject> callback);

    public String REUQEST_ORDER_PAYRESULT = "https://api.example/api/pay/query";
    /**
     * A Void callback carries only success or failure and no payload.
     */
    void requestChannelOrder(ResponseCallback<Void> callback);
}
