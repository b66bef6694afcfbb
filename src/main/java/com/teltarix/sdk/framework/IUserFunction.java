/*
 * Everything dialogs and widgets need from the user module: login and registration actions, the
 * stored user list and current login user, the request object for server calls, captcha and
 * password flows, and switching, showing or logging out users. The dialogs here use loadLoginUser
 * and getUserRequest.
 */
package com.teltarix.sdk.framework;

import android.widget.EditText;

import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.IUserRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 对话框与控件调用的用户功能接口
 */
public interface IUserFunction {
    void doLogin(String username, String password, boolean rememberPwd);
    void callRegister();
    void showForgetPassword();
    void showAccountPopup(EditText editText);
    void showCustomerService();
    void showAgreement();
    List<User> loadUsers();
    User loadLoginUser();
    boolean isRememberPassword();
    IUserRequest getUserRequest();
    void registerByCellphone(HashMap<String, String> info);
    void registerByUsername(HashMap<String, String> info);
    void forgetPassword(HashMap<String, String> info);
    void changePassword(HashMap<String, String> info);
    void fetchCaptcha(String telphone, String type);
    void checkCaptcha(String telphone, String captcha, String type);
    void fillUser(User user);
    void removeUser(User user);
    void switchUser();
    void showLogin();
    void logout(String username);
}
