package com.teltarix.sdk.model;

/**
 * 支付方式配置项 (IPayRequest.queryPayList)
 */
public class PayInfo {
}
