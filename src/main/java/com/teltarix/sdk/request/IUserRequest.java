/*
 * Defines the server calls for user accounts: login, logout, registration by user name or phone,
 * phone binding, captcha fetch and check, real-name certification, the Nonage lookup, and password
 * change or reset. Each call reports through a ResponseCallback typed to its payload, such as
 * User, Nonage or Void. Implementations post to the endpoint constants declared here.
 */
package com.teltarix.sdk.request;

import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.Nonage;
import com.teltarix.sdk.params.User;

import java.util.HashMap;

public interface IUserRequest {

    /**
     * Interface field, so it is implicitly public, static and final and is visible to every
     * implementation and caller of IUserRequest.
     */
    public static final String KEY = "YOUR_KEY_HERE";

    /**
     * REGISTER_URL and REGISTER_URL_USER are two separate registration endpoints.
     */
    public static final String REGISTER_URL = "https://api.example/api/user/register2";
    public static final String REGISTER_URL_USER = "https://api.example/api/user/register";
    public static final String ATTACH_CELLPHONE_NUMBER = "https://api.example/api/user/phone/bind";
    public static final String LOGIN_URL = "https://api.example/api/user/login";
    /**
     * Three certification endpoints exist: CERTIFICATION_URL, CERTIFICATION_URL_TEST and
     * CERTIFICATION_URL_PT.
     */
    public static final String CERTIFICATION_URL = "https://api.example/api/user/account/auth";
    public static final String CERTIFICATION_URL_TEST = "https://api.example/api/user/account/checkid";
    public static final String CERTIFICATION_URL_PT = "https://api.example/api/user/account/auth3";
    public static final String LOGINOUT_URL = "https://api.example/api/user/loginout";
    public static final String CHANGE_PASSWORD = "https://api.example/api/user/pwd/mod";
    public static final String FORGET_PASSWORD_URL = "https://api.example/api/user/pwd/reset";
    public static final String LOGIN_QQ_URL = "https://api.example/api/user/qq/register";
    public static final String LOGIN_VISTR_URL = "https://api.example/api/user/guest";
    public static final String LOGIN_WEXIN_URL = "https://api.example/api/user/wx/auth";
    public static final String LOGIN_WEXIN_REGISTER_URL = "https://api.example/api/user/wx/register";
    public static final String LOGIN_DOUNYIN_URL = "https://api.example/api/user/douyin/auth";
    public static final String LOGIN_DOUNYIN_REGISTER_URL = "https://api.example/api/user/douyin/register";
    /**
     * Unlike most endpoints, CELLPHONE_REGISTER_URL, SMS_CHECK_URL and USERNAME_REGISTER_URL use a
     * second host.
     */
    public static final String CELLPHONE_REGISTER_URL = "https://legacy.example/user/mRegist";
    /**
     * SSO_LOGIN_URL is the only endpoint on a third host.
     */
    public static final String SSO_LOGIN_URL = "https://passport.example/tel_u_login";
    public static final String CAPTCHA_SMS_URL = "https://api.example/api/captcha/get";

    public static final String NONAGE_INFO_URL = "https://api.example/api/user/holiday";
    public static final String REG_QUERY_URL =  "https://api.example/api/user/telcheck";
    public static final String SMS_CHECK_URL =  "https://legacy.example/user/checkVcode";
    public static final String USERNAME_REGISTER_URL = "https://legacy.example/user/regist";

    public void login(String username, String password, ResponseCallback<User> callback);
    public void logout(String userId, ResponseCallback<User> callback);
    /**
     * The registration, binding and certification calls take their form fields as a HashMap of
     * name to value; the keys are set by the caller, not by this interface.
     */
    public void registerByUserName(HashMap<String, String> reqParams, ResponseCallback<User> callback);
    public void registerByTelephone(HashMap<String, String> reqParams, ResponseCallback<User> callback);
    public void attachCellphone(HashMap<String, String> reqParams, ResponseCallback<User> callback);
    
    /**
     * A Void callback carries only success or failure; the captcha and register-check calls report
     * no data.
     */
    public void fetchCaptcha(String cellphoneNum, ResponseCallback<Void> callback);
    public void reallyName(HashMap<String, String> reqParams, ResponseCallback<User> callback);
    /**
     * Delivers a Nonage object for the given user id.
     */
    public void nonageInfo(String userId, ResponseCallback<Nonage> callback);
    public void verifyCaptcha(String cellphoneNum, String captcha, ResponseCallback<Void> callback);
    public void reallyNameCertification(HashMap<String, String> reqParams, ResponseCallback<User> callback);
    public void changePassword(HashMap<String, String> reqParams, ResponseCallback<User> callback);
    /**
     * Takes a phone number and a type string and reports only whether the check passed.
     */
    public void checkRegisterUser(String phoneNumber, String type, ResponseCallback<Void> callback);
    public void forgetPassword(HashMap<String, String> reqParams, ResponseCallback<User> callback);

}
