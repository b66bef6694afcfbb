/*
 * Wraps the server's user JSON and reads fields on demand. Missing text fields read as an empty
 * string and missing numbers as 0; only getUsernameDisplay() returns null when its field is
 * absent.
 */
package com.teltarix.sdk.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息, 由服务器返回的JSON构造; toString()即该JSON
 */
public class User {

    private JSONObject mJson;

    public User() {
        this(new JSONObject());
    }

    public User(JSONObject json) {
        mJson = json;
    }

    /**
     * Malformed input yields an empty User rather than an exception, so its getters then return ""
     * or 0.
     */
    public static User parse(String json) {
        try {
            return new User(new JSONObject(json));
        } catch (JSONException e) {
            return new User();
        }
    }

    public String getId() {
        return mJson.optString("id");
    }

    public String getUsername() {
        return mJson.optString("username");
    }

    public String getPassword() {
        return mJson.optString("password");
    }

    public String getUsernameDisplay() {
        return mJson.optString("usernameDisplay", null);
    }

    public void setUsernamedisplay(String username) {
        try {
            // Passing null removes the key, after which getUsernameDisplay() returns null again.
            mJson.put("usernameDisplay", username);
        } catch (JSONException e) {
        }
    }

    // "20" 为游客
    public String getUserType() {
        return mJson.optString("userType");
    }

    // 0 未认证, 1 已认证
    public int getAuthenticated() {
        return mJson.optInt("authenticated");
    }

    public int getAge() {
        return mJson.optInt("age");
    }

    public int getIsSandBoxUser() {
        return mJson.optInt("isSandBoxUser");
    }

    public String getUserKey() {
        return mJson.optString("userKey");
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
