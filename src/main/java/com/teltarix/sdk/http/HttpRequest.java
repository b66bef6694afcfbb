/*
 * Shared transport for every server call. url() points a URL constant at a configured server, and
 * form() builds the parameter map. post() adds appId and channel, sends the form on a new thread
 * and parses the JSON envelope into a Response. toUser() narrows such a Response to a User.
 * Callers always receive their callback on that worker thread and must post to the main thread
 * themselves before touching UI.
 */
package com.teltarix.sdk.http;

import android.content.Context;

import com.teltarix.sdk.model.SdkInfo;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.Utils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;

/**
 * 网络请求: 后台线程以表单POST, 应答为 {"code": "...", "msg": "...", "obj": ...}
 */
public class HttpRequest {

    // 清单meta-data serverUrl (如 http://127.0.0.1:43210) 存在时替换URL常量的协议与主机, 否则原样使用
    public static String url(Context context, String url) {
        String server = Utils.getMetaData(context, "serverUrl");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(server));
    }

    // 附带appId与channel; 在后台线程回调, 无应答或应答不是JSON时为null
    public static void post(Context context, String url, Map<String, String> params,
                            final ResponseCallback<Object> callback) {
        final String target = url(context, url);
        // Copying keeps the caller's map unchanged; any appId or channel already in params is
        // overwritten.
        final Map<String, String> form = new HashMap<String, String>(params);
        form.put("appId", SdkInfo.get(context).getAppId());
        form.put("channel", SdkInfo.get(context).getChannel());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Object> response = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        // Null values are left out of the body entirely rather than sent as empty.
                        if (entry.getValue() != null) {
                            body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    // 10-second limits for connect and read; a timeout lands in the catch below
                    // and yields a null response.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // The \A delimiter makes next() return the whole stream as one token; an empty
                    // body throws and also yields null.
                    Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                    JSONObject json = new JSONObject(in.next());
                    in.close();
                    Object obj = json.opt("obj");
                    response = new Response<Object>(json.optString("code"), json.optString("msg"),
                            obj == JSONObject.NULL ? null : obj);
                } catch (Exception e) {
                    // Any failure, including an HTTP error status where getInputStream() throws,
                    // leaves response null.
                    Log.e("moyoisdk", "request " + target + " failed: " + e);
                }
                // The callback runs exactly once per post, on this worker thread, whether or not
                // the request succeeded.
                callback.onCallback(response);
            }
        }).start();
    }

    // 表单: form("key1", value1, "key2", value2, ...)
    public static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<String, String>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException and a
        // repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    // obj为JSON对象时转为User
    public static Response<User> toUser(Response<Object> response) {
        if (response == null) {
            return null;
        }
        Object obj = response.getObj();
        // Code and message pass through; obj becomes null unless it is a JSON object, e.g. for a
        // number or array.
        return new Response<User>(response.getCode(), response.getMsg(),
                obj instanceof JSONObject ? new User((JSONObject) obj) : null);
    }
}
