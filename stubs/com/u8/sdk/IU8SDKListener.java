package com.u8.sdk;

import com.u8.sdk.verify.UToken;

/** Stand-in for the U8 aggregation SDK's IU8SDKListener, written from this project's callers. */
public interface IU8SDKListener {
    void onInitResult(InitResult result);

    void onLoginResult(String msg);

    void onAuthResult(UToken result);

    void onPayResult(PayResult result);

    void onSwitchAccount();

    void onSwitchAccount(String msg);

    void onLogout();

    void onResult(int code, String msg);
}
