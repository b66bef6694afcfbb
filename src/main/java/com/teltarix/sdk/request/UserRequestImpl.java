/*
 * Account requests, each a form POST through HttpRequest. postUser() turns a JSON obj into a User,
 * postVoid() keeps only code and message, and nonageInfo() builds a Nonage. Unlike PayRequestImpl,
 * a missing reply reaches the callback as null rather than as a failure Response, and a null
 * callback is allowed and simply skipped. Callbacks run on the HTTP worker thread, so callers must
 * switch threads before touching UI.
 */
package com.teltarix.sdk.request;

import android.content.Context;

import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.Nonage;
import com.teltarix.sdk.params.User;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号相关请求: 每个方法把表单POST到对应的URL, 在后台线程回调; 无应答或非JSON时回调null
 */
public class UserRequestImpl implements IUserRequest {

    private Context mContext;

    public UserRequestImpl(Context context) {
        mContext = context;
    }

    @Override
    public void login(String username, String password, ResponseCallback<User> callback) {
        // Credentials go in the user and password fields.
        postUser(LOGIN_URL, HttpRequest.form("user", username, "password", password), callback);
    }

    @Override
    public void logout(String userId, ResponseCallback<User> callback) {
        // The id is sent under the user key, not under user_id as in nonageInfo().
        postUser(LOGINOUT_URL, HttpRequest.form("user", userId), callback);
    }

    @Override
    public void registerByUserName(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        // Caller-built maps are sent as given plus appId and channel; HttpRequest copies them, so
        // the caller's map stays unchanged.
        postUser(REGISTER_URL_USER, reqParams, callback);
    }

    @Override
    public void registerByTelephone(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        postUser(REGISTER_URL, reqParams, callback);
    }

    @Override
    public void attachCellphone(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        postUser(ATTACH_CELLPHONE_NUMBER, reqParams, callback);
    }

    @Override
    public void fetchCaptcha(String cellphoneNum, ResponseCallback<Void> callback) {
        postVoid(CAPTCHA_SMS_URL, HttpRequest.form("phone_number", cellphoneNum), callback);
    }

    @Override
    public void reallyName(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        // Posts to CERTIFICATION_URL_TEST; reallyNameCertification() sends the same kind of map to
        // CERTIFICATION_URL.
        postUser(CERTIFICATION_URL_TEST, reqParams, callback);
    }

    @Override
    public void nonageInfo(String userId, final ResponseCallback<Nonage> callback) {
        HttpRequest.post(mContext, NONAGE_INFO_URL, HttpRequest.form("user_id", userId), new ResponseCallback<Object>() {
            @Override
            public void onCallback(Response<Object> response) {
                if (callback != null) {
                    // A null reply stays null; an obj that is not a JSON object gives a Response
                    // with a null Nonage, so callers check both.
                    callback.onCallback(response == null ? null : new Response<Nonage>(response.getCode(),
                            response.getMsg(), response.getObj() instanceof JSONObject
                            ? new Nonage((JSONObject) response.getObj()) : null));
                }
            }
        });
    }

    @Override
    public void verifyCaptcha(String cellphoneNum, String captcha, ResponseCallback<Void> callback) {
        postVoid(SMS_CHECK_URL, HttpRequest.form("phone_number", cellphoneNum, "captcha", captcha), callback);
    }

    @Override
    public void reallyNameCertification(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        postUser(CERTIFICATION_URL, reqParams, callback);
    }

    @Override
    public void changePassword(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        postUser(CHANGE_PASSWORD, reqParams, callback);
    }

    // 调用方传入(手机号, 类型): "30" 注册(未注册时"00"), "10" 找回密码(已注册时"00")
    @Override
    public void checkRegisterUser(String phoneNumber, String type, ResponseCallback<Void> callback) {
        postVoid(REG_QUERY_URL, HttpRequest.form("phone_number", phoneNumber, "type", type), callback);
    }

    @Override
    public void forgetPassword(HashMap<String, String> reqParams, ResponseCallback<User> callback) {
        postUser(FORGET_PASSWORD_URL, reqParams, callback);
    }

    private void postUser(String url, Map<String, String> form, final ResponseCallback<User> callback) {
        HttpRequest.post(mContext, url, form, new ResponseCallback<Object>() {
            @Override
            public void onCallback(Response<Object> response) {
                if (callback != null) {
                    // toUser() returns null for a missing reply; otherwise it keeps code and
                    // message and builds a User only from a JSON object obj.
                    callback.onCallback(HttpRequest.toUser(response));
                }
            }
        });
    }

    private void postVoid(String url, Map<String, String> form, final ResponseCallback<Void> callback) {
        HttpRequest.post(mContext, url, form, new ResponseCallback<Object>() {
            @Override
            public void onCallback(Response<Object> response) {
                if (callback != null) {
                    // Any obj the server sends is dropped, so success can only be judged from the
                    // code.
                    callback.onCallback(response == null ? null
                            : new Response<Void>(response.getCode(), response.getMsg(), null));
                }
            }
        });
    }
}
