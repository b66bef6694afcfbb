/*
 * checkSignV2() reads the public key through SdkInfo.getContext(), so SdkInfo.get() must have run
 * first. It slices the signed text straight out of the raw result string instead of re-serializing
 * parsed JSON, so the bytes verified are those the server signed. The result is 0, 1 or 2.
 */
package com.teltarix.sdk.pay;

import android.util.Base64;

import com.teltarix.sdk.model.SdkInfo;
import com.teltarix.sdk.utils.Utils;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 本地验签: 用meta-data alipay_public_key验证alipay_trade_app_pay_response的RSA2签名
 */
public class AlipayChecker {

    private static final String RESPONSE_KEY = "\"alipay_trade_app_pay_response\"";

    private AliPayResult mResult;

    public AlipayChecker(AliPayResult result) {
        mResult = result;
    }

    /**
     * @return 2 验签成功, 1 验签失败, 0 未配置公钥
     */
    public int checkSignV2() {
        String publicKey = Utils.getMetaData(SdkInfo.getContext(), "alipay_public_key");
        if (publicKey == null) {
            return 0;
        }
        try {
            String result = mResult.getResult();
            // 签名内容为返回中alipay_trade_app_pay_response的原文
            int start = result.indexOf('{', result.indexOf(RESPONSE_KEY));
            String content = result.substring(start, result.indexOf('}', start) + 1);
            String sign = new JSONObject(result).getString("sign");

            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? 2 : 1;
        } catch (Exception e) {
            return 1;
        }
    }
}
