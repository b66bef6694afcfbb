/*
 * Payment requests built on one private post(). Each public method fills a form, posts it, and
 * narrows the reply's obj to the expected type, setting it to null when the type differs. A
 * missing reply becomes code 01 with a payment-args error message. Methods with no server call
 * answer at once with code 01 and an unimplemented message, on the caller's own thread. Alipay and
 * sandbox arguments share one URL and differ only in pay_type.
 */
package com.teltarix.sdk.request;

import android.content.Context;

import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.model.PayInfo;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.pay.IPay;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 支付相关请求; 调用方都读取getMsg(), 所以请求失败时也回调一个Response(msg说明失败)
 */
public class PayRequestImpl implements IPayRequest {

    private Context mContext;

    public PayRequestImpl(Context context) {
        mContext = context;
    }

    @Override
    public void queryAlipayArgs(PayParams payParams, ResponseCallback<JSONObject> callback) {
        queryPayArgs(IPay.PAY_TYPE_ALIPAY, payParams, callback);
    }

    @Override
    public void querySandboxArgs(PayParams params, ResponseCallback<JSONObject> callback) {
        queryPayArgs(IPay.PAY_TYPE_SANDBOX_PAY, params, callback);
    }

    // 本月剩余可支付金额(元)
    @Override
    public void queryGameAmount(String userId, String channelOrder, ResponseCallback<Integer> callback) {
        // JSON integers parse as Integer, so an obj of 300 arrives as 300, while 300.5 or "300"
        // arrives as null.
        post(GAMEAMOUNT_URL, HttpRequest.form("user_id", userId, "channel_order", channelOrder),
                Integer.class, callback);
    }

    @Override
    public void requestChannelOrder(ResponseCallback<Void> callback) {
        // With no stored user, empty username and id are sent.
        User user = currentUser();
        post(REUQEST_ORDER_PAYRESULT, HttpRequest.form("user", user.getUsername(), "user_id", user.getId()),
                Void.class, callback);
    }

    @Override
    public void queryPayList(Map<String, String> payCfgParams, ResponseCallback<List<PayInfo>> callback) {
        // Answers synchronously, before this method returns, without contacting the server.
        unimplemented(callback);
    }

    @Override
    public void queryWechatpayArgs(PayParams params, ResponseCallback<JSONObject> callback) {
        unimplemented(callback);
    }

    @Override
    public void queryShenzhouPay(ResponseCallback<String> callback) {
        unimplemented(callback);
    }

    @Override
    public void requestSwiftPayUrl(PayParams params, ResponseCallback<JSONObject> callback) {
        unimplemented(callback);
    }

    @Override
    public void querySwiftPayResult(String sdkTranNo, String tranNo, String orderNo,
                                    ResponseCallback<JSONObject> callback) {
        unimplemented(callback);
    }

    private void queryPayArgs(int payType, PayParams params, ResponseCallback<JSONObject> callback) {
        User user = currentUser();
        // Order fields and the user's name, id and key go in one form; null order fields are
        // dropped by HttpRequest.
        post(ALIPAY_PAYINFO_URL, HttpRequest.form("pay_type", String.valueOf(payType),
                "price", params.getPrice(), "subject", params.getSubject(), "body", params.getBody(),
                "order", params.getOrder(), "attach", params.getAttach(),
                "user", user.getUsername(), "user_id", user.getId(), "sid", user.getUserKey()),
                JSONObject.class, callback);
    }

    // 未登录时为空用户, 由服务器拒绝
    private User currentUser() {
        User user = UserManager.get(mContext).loadCurrentUser();
        return user == null ? new User() : user;
    }

    private <T> void post(String url, Map<String, String> form, final Class<T> type,
                          final ResponseCallback<T> callback) {
        HttpRequest.post(mContext, url, form, new ResponseCallback<Object>() {
            @Override
            public void onCallback(Response<Object> response) {
                if (response == null) {
                    // Code 01 with the payment-args error text, even for quota and order calls.
                    callback.onCallback(new Response<T>("01", mContext.getString(
                            Utils.getStringId(mContext, "jy_fetch_payargs_error")), null));
                } else {
                    Object obj = response.getObj();
                    callback.onCallback(new Response<T>(response.getCode(), response.getMsg(),
                            type.isInstance(obj) ? type.cast(obj) : null));
                }
            }
        });
    }

    private <T> void unimplemented(ResponseCallback<T> callback) {
        callback.onCallback(new Response<T>("01", mContext.getString(
                Utils.getStringId(mContext, "jy_unimplemention")), null));
    }
}
