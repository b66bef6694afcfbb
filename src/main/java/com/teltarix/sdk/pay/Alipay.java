/*
 * Implements the Alipay payment channel. init stores the context and result callback and builds a
 * handler on the main looper, so init must run before any other call. pay sends the order to the
 * server through IPayRequest to get a signed order string. The blocking Alipay SDK call then runs
 * on a new thread, and its result map is posted back to the main thread through PrivateHandler.
 * parseAlipayResult turns the status into a result code for IPayFunction.notifyPayResult: 0 paid,
 * 1 failed, 2 cancelled, 3 pending.
 */
package com.teltarix.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.teltarix.sdk.framework.IPayFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.request.IPayRequest;
import com.teltarix.sdk.utils.AlipayHelper;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Payment channel reached through the IPay contract; every reply to the caller goes through
 * mPayFunction.notifyPayResult with this instance as the source.
 */
public class Alipay implements IPay{

    /**
     * Used both for string and drawable lookups and as the Activity handed to PayTask, so it must
     * be an Activity when a payment runs.
     */
    private Context mContext;
    /**
     * Receives every payment outcome; when null, results are dropped without notice.
     */
    private IPayFunction mPayFunction;
    private PrivateHandler mPrivateHandler;
    @Override
    public void init(Context context, IPayFunction payFunc) {
        mContext = context;
        mPayFunction = payFunc;
        // Binding the handler to the context's main looper makes parseAlipayResult and the notify
        // calls run on the UI thread, even though payV2 runs on a worker thread.
        mPrivateHandler = new PrivateHandler(context,this);
    }

    @Override
    public void pay(PayParams params) {
        // A null request is answered right away with code 1 and a localized message, and no server
        // call is made.
        if (null == params) {
            if(null != mPayFunction) {
                String alertMsg = mContext.getString(Utils.getStringId(
                        mContext,
                        "jy_null_payparams"));
                mPayFunction.notifyPayResult(1, alertMsg, this);
            }
        } else {
            execPay(params);
        }
    }


    /**
     * Static, and it holds Alipay only through a WeakReference, so a queued message does not keep
     * the channel object alive.
     */
    static class PrivateHandler extends Handler {
        private WeakReference<Alipay> mAlipay;

        public PrivateHandler(Context cxt, Alipay alipay) {
            // Uses the context's main looper rather than the looper of the creating thread, so the
            // handler works even if init is called off the UI thread.
            super(cxt.getMainLooper());
                mAlipay = new WeakReference<Alipay>(alipay);
            }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // 1 is the only message type; payInWorkerThread sets it with the payV2 result map
                // as obj.
                case 1:
                    // If the Alipay instance has already been collected, the result is dropped and
                    // no notification is sent.
                    if (null != mAlipay && null != mAlipay.get()) {
                        Map<String, String> alipayInfo = null;
                        try {
                            alipayInfo = (Map<String, String>) msg.obj;
                        }catch (Exception e){
                            Log.d("paysdk","the err is " + e.toString());
                        }
                        // If the cast failed, alipayInfo stays null and is still passed on to
                        // parseAlipayResult.
                        mAlipay.get().parseAlipayResult(alipayInfo);
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Maps the SDK status to a result code. For example, "9000" gives 0 only when checkSignV2
     * returns 2 and otherwise gives 1 with the sign-check message, "8000" gives 3, "6001" gives 2,
     * and any other value, null included, gives 1 with the memo.
     */
    private void parseAlipayResult(Map<String, String> result) {
    	Log.d("paysdk","the result is " + result);
        AliPayResult aliResult = new AliPayResult(result);

        String resultInfo = aliResult.getMemo();
        String resultStatus = aliResult.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 为true时忽略本地验签结果
            boolean isCheckSign = false;

            AlipayChecker checker = new AlipayChecker(aliResult);
            // Only a return value of 2 takes the success branch; any other value reports a failure
            // even though the SDK said "9000".
            int signCheckResult = checker.checkSignV2();
            if (signCheckResult == 2
                    || isCheckSign) {
                //验签成功

                if (null != mPayFunction) {
                    mPayFunction.notifyPayResult(0, resultInfo, this);
                }
            } else {
                String tips = mContext.getString(Utils.getStringId(mContext,
                        "jy_check_sign_failed"));

                if (null != mPayFunction) {
                    mPayFunction.notifyPayResult(1, tips, this);
                }
            }
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 判断resultStatus 为“8000”则代表支付结果还在等待确认
            if (null != mPayFunction) {
                mPayFunction.notifyPayResult(3, resultInfo, this);
            }
        } else if (TextUtils.equals(resultStatus, "6001")) {
            //支付取消
            if (null != mPayFunction) {
                mPayFunction.notifyPayResult(2, resultInfo, this);
            }
        } else {
            // 其他值判断为支付失败
            if (null != mPayFunction) {
                mPayFunction.notifyPayResult(1, resultInfo, this);
            }
        }
    }


    @Override
    public String getPayName() {
        // Resolves the string resource by name at runtime through Utils, so it needs init to have
        // set mContext; the same applies to getPayIcon and getPayDesc.
        return mContext.getString(Utils.getStringId(mContext, "jy_pay_list_activity_ali_pay"));
    }

    @Override
    public int getPayType() {
        return PAY_TYPE_ALIPAY;
    }

    @Override
    public boolean checkPayAvailable() {
        // This channel always reports itself as available.
        return true;
    }

    @Override
    public int getPayIcon() {
        return Utils.getDrawableId(mContext, "jy_alipay_icon");
    }

    @Override
    public String getPayDesc() {
        return mContext.getString(Utils.getStringId(mContext, "jy_alipay_activity_alipay"));
    }

    /**
     * payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread and its
     * result returns through mPrivateHandler.
     */
    private void payInWorkerThread(final String payArgs) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Log.d("paysdk","payArgs : " + payArgs);
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mContext);
                // 调用支付接口，获取支付结果
                try {
                	Map<String,String> result = alipay.payV2(payArgs, true);
                    
                    // what = 1 is the value PrivateHandler.handleMessage dispatches on.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mPrivateHandler.sendMessage(msg);
                }catch(Exception e){
                	// An exception here is only logged, so no result is posted and notifyPayResult
                	// is not called for this attempt.
                	Log.d("paysdk","pay exception is " + e.toString());
                }
            }
        };

        // Each payment starts its own unpooled thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void execPay(PayParams params) {
    	
    	Log.d("paysdk","");
        String orderInfo = generateArgsLocal(params);
        if (!TextUtils.isEmpty(orderInfo)) {
        }

        // The server path is always taken, whatever generateArgsLocal returned.
        execPayAfterGetPayInfoFromServer(params);
    }

    /**
     * Asks the server for the order string. It expects the callback's JSON to hold it under
     * "orderinfo", and reports code 1 when the request object or the string is missing.
     */
    public void execPayAfterGetPayInfoFromServer(PayParams params) {
        if (null != mPayFunction) {
            IPayRequest payRequest = mPayFunction.getPayRequest();
            if (null == payRequest) {
                mPayFunction.notifyPayResult(1,
                        mContext.getString(Utils.getStringId(mContext, "jy_fetch_payargs_error")),
                        this);
                return;
            }
            // Kept because inside the anonymous callback this refers to the callback, not to the
            // channel.
            final Alipay alipay = this;
            payRequest.queryAlipayArgs(params, new ResponseCallback<JSONObject>() {
                @Override
                public void onCallback(Response<JSONObject> msg) {
                    String errInfo = null;
                    String payArgs = null;
                    
                    try{
                    	// Throws when getObj is null or "orderinfo" is absent; the catch then uses
                    	// the response message as the error.
                    	payArgs = msg.getObj().getString("orderinfo");
                    	Log.d("paysdk","the order info is "+payArgs);
                    } catch (Exception e) {
                    	errInfo = msg.getMsg();
                    }

                    if (!TextUtils.isEmpty(payArgs)) {
                        payInWorkerThread(payArgs);
                    } else {
                        // Falls back to the generic fetch-error string when the response carried
                        // no message.
                        if (TextUtils.isEmpty(errInfo)) {
                            errInfo = mContext.getString(Utils.getStringId(mContext, "jy_fetch_payargs_error"));
                        }
                        mPayFunction.notifyPayResult(1, errInfo, alipay);
                    }
                }
            });
        }
    }

    /**
     * Builds a signed order string from the price, subject, body, order id and attach fields
     * through AlipayHelper; returns null for null params.
     */
    private String generateArgsLocal(PayParams params) {
        String orderInfo = null;
        if (null != params) {
            String price = params.getPrice();
            String subject = params.getSubject();
            String body = params.getBody();
            String orderId = params.getOrder();
            String attach = params.getAttach();

            orderInfo = AlipayHelper.getSignedOrderInfo(price, subject, body,
                    orderId, attach);
        }

        return orderInfo;
    }
}
