/*
 * Implements a sandbox payment channel that calls no payment SDK. pay sends the order to the
 * server through IPayRequest.querySandboxArgs, and a response code of "SUCCESS" is reported as
 * paid (0); anything else is reported as failed (1). init must run first, because every other
 * method reads mContext or mPayFunction. The channel is offered only to the most recently stored
 * user when that user is flagged as a sandbox user.
 */
package com.teltarix.sdk.pay;

import android.content.Context;

import com.teltarix.sdk.framework.IPayFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.IPayRequest;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class TorrarelSandboxPay implements IPay{

    private Context mContext;
    private IPayFunction mPayFunction;
    @Override
    public void init(Context context, IPayFunction payFunc) {
        mContext = context;
        mPayFunction = payFunc;
    }

    @Override
    public void pay(PayParams params) {
        // Null params are answered with code 1 and a localized message, without a server call.
        if (null == params) {
            if(null != mPayFunction) {
                String alertMsg = mContext.getString(Utils.getStringId(mContext,
                        "jy_null_payparams"));
                mPayFunction.notifyPayResult(1, alertMsg, this);
            }
        } else {
            execPay(params);
        }
    }

    @Override
    public String getPayName() {
        return mContext.getString(Utils.getStringId(mContext, "jy_pay_list_activity_sandbox_pay"));
    }

    @Override
    public int getPayType() {
        return PAY_TYPE_SANDBOX_PAY;
    }

    @Override
    public boolean checkPayAvailable() {
        // Reads the stored users through UserManager on every call.
        List<User> userList = UserManager.get(mContext).loadUsers();
        User user = null;
        if (null != userList && userList.size() > 0) {
            // Takes the last entry of the list; a null or empty list leaves user null, so the
            // channel is unavailable.
            user = userList.get(userList.size() - 1);
        }

        // Available only when the sandbox flag equals exactly 1.
        return null != user && user.getIsSandBoxUser() == 1;
    }

    @Override
    public int getPayIcon() {
        return Utils.getDrawableId(mContext, "jy_sandbox");
    }

    @Override
    public String getPayDesc() {
        return mContext.getString(Utils.getStringId(mContext, "jy_sandbox_desc"));
    }

    private void execPay(PayParams params) {
        // With no callback set, nothing is requested and nothing is reported.
        if (null != mPayFunction) {
            IPayRequest payRequest = mPayFunction.getPayRequest();
            // A missing request object is reported as a fetch-argument failure with code 1.
            if (null == payRequest) {
                mPayFunction.notifyPayResult(1,
                        mContext.getString(Utils.getStringId(mContext, "jy_fetch_payargs_error")),
                        TorrarelSandboxPay.this);
                return;
            }

            payRequest.querySandboxArgs(params, new ResponseCallback<JSONObject>() {
                @Override
                public void onCallback(Response<JSONObject> msg) {
                    String errInfo = null;
                    String payArgs = null;

                    try{
                        // The response code itself is treated as the outcome; no JSON body is
                        // read.
                        payArgs = msg.getCode();
                        errInfo = msg.getMsg();
                    } catch (Exception e) {
                        errInfo = msg.getMsg();
                    }

                    // An exact, case-sensitive match; on success "SUCCESS" itself is passed as the
                    // result message.
                    if ("SUCCESS".equals(payArgs)) {
                    	mPayFunction.notifyPayResult(0, payArgs, TorrarelSandboxPay.this);
                    } else {
						// Falls back to the generic fetch-error string when the response had no
						// message.
						if(null == errInfo) {
							errInfo = mContext.getString(Utils.getStringId(mContext, "jy_fetch_payargs_error"));
						}
                    	mPayFunction.notifyPayResult(1, errInfo, TorrarelSandboxPay.this);
                    }
                }
            });
        }
    }
}
