/*
 * Contract shared by every payment channel: init wires in the context and result callback and must
 * come first, then pay starts a payment. The remaining methods describe the channel for a
 * selection list.
 */
package com.teltarix.sdk.pay;

import android.content.Context;

import com.teltarix.sdk.framework.IPayFunction;
import com.teltarix.sdk.params.PayParams;

public interface IPay {
    /**
     * Each channel's getPayType returns one of these distinct ids; Alipay returns PAY_TYPE_ALIPAY.
     */
    public static final int PAY_TYPE_ALIPAY = 10001;
    public static final int PAY_TYPE_WECHATPLUGINPAY = 10002;
    public static final int PAY_TYPE_SHENZHOUPAY = 10003;
    public static final int PAY_TYPE_SWIFT = 10004;
    public static final int PAY_TYPE_YEE_PAY = 10005;
    public static final int PAY_TYPE_JUBAO_PAY = 10006;
	public static final int PAY_TYPE_WECHAT_PAY = 10007;
	public static final int PAY_TYPE_SANDBOX_PAY = 10008;

    public void init(Context context, IPayFunction payFunc);
    public void  pay(PayParams params);

    public String getPayName();
    public int getPayType();
    public boolean checkPayAvailable();
    public int getPayIcon();
    public String getPayDesc();
}
