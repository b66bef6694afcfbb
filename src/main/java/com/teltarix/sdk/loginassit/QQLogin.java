/*
 * Singleton that drives QQ login. createApi() must run first to bind the activity, handler and
 * QQAuth, setCallback() names the receiver, and login() starts authorization. A successful
 * authorization posts the openid to the server and turns the reply into a User. Every outcome goes
 * through deliver(), which replaces null with a failure Response and posts to the main thread.
 */
package com.teltarix.sdk.loginassit;

import android.app.Activity;
import android.os.Handler;

import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.IUserRequest;
import com.teltarix.sdk.utils.Utils;
import com.tencent.tauth.QQAuth;

/**
 * QQ登录: QQ授权的openid → LOGIN_QQ_URL. 结果在主线程交给回调: "SUCCESS"带User, "02"用户取消, 其他为失败
 */
public class QQLogin {

    private static QQLogin sInstance;

    private Activity mActivity;
    private QQAuth mApi;
    /**
     * Raw type so any ResponseCallback can be set; it always receives a Response<User>.
     */
    private ResponseCallback mCallback;
    private Handler mHandler;

    public static synchronized QQLogin getInstance() {
        if (sInstance == null) {
            sInstance = new QQLogin();
        }
        return sInstance;
    }

    public void createApi(Activity activity) {
        mActivity = activity;
        mHandler = new Handler(activity.getMainLooper());
        mApi = new QQAuth(activity);
    }

    public void setCallback(ResponseCallback callback) {
        mCallback = callback;
    }

    public void login() {
        mApi.login(new QQAuth.Callback() {
            @Override
            public void onResult(int errCode, String openid) {
                if (errCode == QQAuth.ERR_USER_CANCEL) {
                    deliver(new Response<User>("02", "用户取消", null));
                } else if (errCode != QQAuth.ERR_OK) {
                    // Any other authorization error becomes the generic failure built in
                    // deliver().
                    deliver(null);
                } else {
                    HttpRequest.post(mActivity, IUserRequest.LOGIN_QQ_URL, HttpRequest.form("openid", openid),
                            new ResponseCallback<Object>() {
                                @Override
                                public void onCallback(Response<Object> response) {
                                    // Runs on the HTTP worker thread; a missing or unparsable
                                    // reply is null here and becomes code 01.
                                    deliver(HttpRequest.toUser(response));
                                }
                            });
                }
            }
        });
    }

    private void deliver(Response<User> response) {
        // A null input means failure: code "01" with a localized message, so the callback never
        // sees null.
        final Response<User> answer = response != null ? response : new Response<User>("01",
                mActivity.getString(Utils.getStringId(mActivity, "jy_login_qq_login_fail")), null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If no callback is set when the post runs, the result is dropped.
                if (mCallback != null) {
                    mCallback.onCallback(answer);
                }
            }
        });
    }
}
