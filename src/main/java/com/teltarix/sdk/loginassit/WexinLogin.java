/*
 * Singleton that drives WeChat login in up to two server steps. The authorization code is posted
 * to the login URL, and a "03" reply reposts the same code to the register URL. createApi() must
 * run before IsWechatInstalled() or requestLogin(), since both use mApi. Whatever the path,
 * deliver() turns a null reply into a code 01 failure and posts the result to the main thread.
 */
package com.teltarix.sdk.loginassit;

import android.content.Context;
import android.os.Handler;

import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.IUserRequest;
import com.teltarix.sdk.utils.Utils;
import com.tencent.mm.opensdk.WXAuth;

/**
 * 微信登录: 微信授权码 → LOGIN_WEXIN_URL (微信号还没有游戏账号时 "03", 再经LOGIN_WEXIN_REGISTER_URL注册).
 * 结果总在主线程交给回调(调用方先requestLogin再setCallback): "SUCCESS"带User, "02"用户取消, 其他为失败
 */
public class WexinLogin {

    private static WexinLogin sInstance;

    private Context mContext;
    private WXAuth mApi;
    private ResponseCallback mCallback;
    private Handler mHandler;

    public static synchronized WexinLogin getInstance() {
        if (sInstance == null) {
            sInstance = new WexinLogin();
        }
        return sInstance;
    }

    public void createApi(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mApi = new WXAuth(context);
    }

    public boolean IsWechatInstalled() {
        // Throws NullPointerException if createApi() has not run.
        return mApi.isInstalled();
    }

    public void setCallback(ResponseCallback callback) {
        mCallback = callback;
    }

    public void requestLogin() {
        mApi.login(new WXAuth.Callback() {
            @Override
            public void onResult(int errCode, final String code) {
                if (errCode == WXAuth.ERR_USER_CANCEL) {
                    deliver(new Response<User>("02", "用户取消", null));
                } else if (errCode != WXAuth.ERR_OK) {
                    deliver(null);
                } else {
                    HttpRequest.post(mContext, IUserRequest.LOGIN_WEXIN_URL, HttpRequest.form("code", code),
                            new ResponseCallback<Object>() {
                                @Override
                                public void onCallback(Response<Object> response) {
                                    // Only a real reply with code "03" leads to registration; a
                                    // null reply goes to deliver() and fails.
                                    if (response != null && "03".equals(response.getCode())) {
                                        register(code);
                                    } else {
                                        deliver(HttpRequest.toUser(response));
                                    }
                                }
                            });
                }
            }
        });
    }

    private void register(String code) {
        HttpRequest.post(mContext, IUserRequest.LOGIN_WEXIN_REGISTER_URL, HttpRequest.form("code", code),
                new ResponseCallback<Object>() {
                    @Override
                    public void onCallback(Response<Object> response) {
                        // The registration reply is final; no further retry follows.
                        deliver(HttpRequest.toUser(response));
                    }
                });
    }

    private void deliver(Response<User> response) {
        final Response<User> answer = response != null ? response : new Response<User>("01",
                mContext.getString(Utils.getStringId(mContext, "jy_login_wexin_login_fail")), null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs on the main thread, so a callback set after
                // requestLogin() but before then still gets the result.
                if (mCallback != null) {
                    mCallback.onCallback(answer);
                }
            }
        });
    }
}
