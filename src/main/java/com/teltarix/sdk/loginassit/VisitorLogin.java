/*
 * Fetches a guest account for this device. fetchUserInfo() posts a device id and hands the
 * callback a Response<User>, replacing a missing reply with a code 01 failure. The callback runs
 * on the HTTP worker thread, not the main thread as in the QQ and WeChat flows.
 */
package com.teltarix.sdk.loginassit;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.IUserRequest;
import com.teltarix.sdk.utils.Utils;

import java.util.UUID;

/**
 * 游客登录: 向服务器索取本设备的游客账号, "SUCCESS"时obj为带用户名与密码的User; 失败时code为"01"
 */
public class VisitorLogin {

    public static void fetchUserInfo(final Context context, final ResponseCallback callback) {
        HttpRequest.post(context, IUserRequest.LOGIN_VISTR_URL, HttpRequest.form("device_id", deviceId(context)),
                new ResponseCallback<Object>() {
                    @Override
                    public void onCallback(Response<Object> response) {
                        Response<User> answer = HttpRequest.toUser(response);
                        // Null only when no JSON reply came back; a server-side error still passes
                        // through with its own code.
                        if (answer == null) {
                            answer = new Response<User>("01", context.getString(
                                    Utils.getStringId(context, "jy_login_visitor_fail")), null);
                        }
                        callback.onCallback(answer);
                    }
                });
    }

    // ANDROID_ID, 没有时用生成并保存的ID
    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty, so a UUID saved under device_id takes its place; once
        // saved, the same id is sent on every later call.
        if (TextUtils.isEmpty(id)) {
            id = Utils.getLocation(context, "device_id");
            if (id == null) {
                id = UUID.randomUUID().toString();
                Utils.saveLocation(context, "device_id", id);
            }
        }
        return id;
    }
}
