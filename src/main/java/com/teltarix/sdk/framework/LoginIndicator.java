/*
 * Picks which listener hears of a successful login: READY, LOGIN or EXCHANGE.
 */
package com.teltarix.sdk.framework;

/**
 * 登录成功时通知哪个监听
 */
public enum LoginIndicator {
    READY, LOGIN, EXCHANGE
}
