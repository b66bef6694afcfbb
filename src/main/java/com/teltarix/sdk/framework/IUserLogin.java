/*
 * Login module as TeltarixSdk calls it: login, exchange, logout, exit and real-name registration,
 * plus setters for the listeners that receive login, exchange and logout results.
 */
package com.teltarix.sdk.framework;

import com.teltarix.sdk.listener.OnExitCallback;
import com.teltarix.sdk.listener.OnRealCallback;
import com.teltarix.sdk.listener.OnUserExchangeListener;
import com.teltarix.sdk.listener.OnUserLoginListener;
import com.teltarix.sdk.listener.OnUserLogoutListener;

/**
 * TeltarixSdk调用的登录模块接口
 */
public interface IUserLogin {
    void login();
    void exchange();
    void logout();
    void exit(OnExitCallback callback);
    void realNameRegister(OnRealCallback callback);
    void setUserLoginListener(OnUserLoginListener listener);
    void setExchangeAccountListener(OnUserExchangeListener listener);
    void setLogoutListener(OnUserLogoutListener listener);
}
