/*
 * Runs one payment end to end. pay() probes the built-in payment channels and asks the server how
 * much the current user may still spend this month. It stores that figure and then shows the order
 * dialog on the main thread with the usable channels. Confirming in the dialog hands the order to
 * the chosen channel, which reports back through notifyPayResult(); that closes the dialog and
 * forwards the code and message to the game's callback. The callback and dialog are fields, so
 * each pay() call replaces the ones from the call before.
 */
package com.teltarix.sdk.framework;

import android.content.Context;
import android.os.Handler;

import com.teltarix.sdk.dlg.OrderDetailDialog;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.listener.PayCallback;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.pay.Alipay;
import com.teltarix.sdk.pay.IPay;
import com.teltarix.sdk.pay.TorrarelSandboxPay;
import com.teltarix.sdk.request.IPayRequest;
import com.teltarix.sdk.request.PayRequestImpl;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付模块: 列出可用的支付方式, 查询本月剩余可充值金额后显示订单详情, 支付结果回调给游戏
 */
public class PayModule implements IUserPay, IPayFunction {

    private Context mContext;
    /**
     * Bound to the main looper so results that arrive on network worker threads can safely reach
     * the dialog and the game.
     */
    private Handler mHandler;
    private IPayRequest mPayRequest;
    private PayCallback mPayCallback;
    private OrderDetailDialog mOrderDetailDialog;

    public PayModule(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mPayRequest = new PayRequestImpl(context);
    }

    @Override
    public void pay(final PayParams params, PayCallback callback) {
        // Only the latest callback is kept, so a result reaching notifyPayResult() always goes to
        // the one from the most recent pay().
        mPayCallback = callback;

        final List<IPay> payList = new ArrayList<IPay>();
        IPay[] pays = {new Alipay(), new TorrarelSandboxPay()};
        for (IPay pay : pays) {
            // Each channel receives this module as its IPayFunction, which is how it later calls
            // notifyPayResult() and getPayRequest().
            pay.init(mContext, this);
            if (pay.checkPayAvailable()) {
                payList.add(pay);
            }
        }

        User user = UserManager.get(mContext).loadCurrentUser();
        // With no logged-in user the quota query is still sent, with an empty user id.
        String userId = user == null ? "" : user.getId();
        mPayRequest.queryGameAmount(userId, params.getOrder(), new ResponseCallback<Integer>() {
            @Override
            public void onCallback(Response<Integer> response) {
                // 未成年人本月剩余可充值金额(元), OrderDetailDialog据此限制
                Integer amount = response.getObj();
                // A reply without an integer obj is stored as 0.
                Utils.putInt(mContext, "month_amount", amount == null ? 0 : amount);
                // The reply arrives on a worker thread, so the dialog is built through the
                // main-thread handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrderDetail(params, payList);
                    }
                });
            }
        });
    }

    private void showOrderDetail(PayParams params, List<IPay> payList) {
        mOrderDetailDialog = new OrderDetailDialog(mContext, params,
                payList.isEmpty() ? null : payList.get(0), payList,
                Utils.getStyleId(mContext, "jy_transparent_dialog"));
        mOrderDetailDialog.setOnConfirmPayListener(new OrderDetailDialog.OnConfirmPayListener() {
            @Override
            public void onConfirmPay(IPay pay, PayParams payParams) {
                pay.pay(payParams);
            }
        });
        mOrderDetailDialog.show();
    }

    @Override
    public void notifyPayResult(final int code, final String msg, IPay pay) {
        // Channels may report from any thread, so dismissing the dialog and calling the game both
        // run on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOrderDetailDialog != null && mOrderDetailDialog.isShowing()) {
                    mOrderDetailDialog.dismiss();
                }
                if (mPayCallback != null) {
                    mPayCallback.onPayResult(code, msg);
                }
            }
        });
    }

    @Override
    public IPayRequest getPayRequest() {
        return mPayRequest;
    }
}
