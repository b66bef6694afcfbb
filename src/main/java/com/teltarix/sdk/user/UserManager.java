/*
 * Stores the SDK's local account state in one private preferences file: the current user, the last
 * login time, a remember-password flag and the list of saved accounts. Users are written as their
 * toString text and read back through User.parse. The saved list is a JSON array of those strings,
 * oldest first, so the most recent login is last. saveUser and removeUser each read the whole
 * list, edit it in memory and write it back.
 */
package com.teltarix.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltarix.sdk.params.User;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号管理: 当前用户、登录时间、保存的账号(按时间先后, 最后一个为最近登录)
 */
public class UserManager {

    /**
     * Rebuilt by get whenever it is called with a context that belongs to a different application
     * object.
     */
    private static UserManager sInstance;

    private Context mAppContext;
    private SharedPreferences mPrefs;

    private UserManager(Context context) {
        mAppContext = context.getApplicationContext();
        mPrefs = mAppContext.getSharedPreferences("teltarix_users", Context.MODE_PRIVATE);
    }

    // 每个应用一个共享实例
    public static synchronized UserManager get(Context context) {
        // Application contexts are compared by identity, so a new Application object gets a fresh
        // instance instead of the stale one.
        if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    public User loadCurrentUser() {
        String json = mPrefs.getString("current_user", null);
        // Null when nothing is stored, which includes the state after logout.
        return json == null ? null : User.parse(json);
    }

    public void setCurrentUser(User user) {
        mPrefs.edit().putString("current_user", user.toString()).apply();
    }

    public long getLoginTime() {
        // Returns 0 when setLoginTime has never run.
        return mPrefs.getLong("login_time", 0);
    }

    public void setLoginTime() {
        mPrefs.edit().putLong("login_time", System.currentTimeMillis()).apply();
    }

    public List<User> loadUsers() {
        List<User> users = new ArrayList<User>();
        try {
            // An absent key reads as an empty array; a malformed entry stops the loop, and the
            // users parsed before the error are still returned.
            JSONArray array = new JSONArray(mPrefs.getString("users", "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(User.parse(array.getString(i)));
            }
        } catch (JSONException e) {
        }
        return users;
    }

    // 同名账号被替换并移到最后
    public void saveUser(User user) {
        List<User> users = loadUsers();
        removeByName(users, user);
        // Example: with saved [a, b, c], saving b gives [a, c, b], so b becomes the most recent.
        users.add(user);
        saveUsers(users);
    }

    public void removeUser(User user) {
        List<User> users = loadUsers();
        removeByName(users, user);
        saveUsers(users);
    }

    private void removeByName(List<User> users, User user) {
        // Walks backwards so removing an index does not shift entries still to be checked; every
        // entry with a matching display name is dropped, not only the first.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUsernameDisplay().equals(user.getUsernameDisplay())) {
                users.remove(i);
            }
        }
    }

    private void saveUsers(List<User> users) {
        JSONArray array = new JSONArray();
        for (User user : users) {
            array.put(user.toString());
        }
        mPrefs.edit().putString("users", array.toString()).apply();
    }

    public void setRememberPassword(boolean remember) {
        mPrefs.edit().putBoolean("remember_password", remember).apply();
    }

    public boolean isRememberPassword() {
        return mPrefs.getBoolean("remember_password", false);
    }

    public void logout() {
        // Only the current user is cleared; saved accounts, login time and the remember flag stay.
        mPrefs.edit().remove("current_user").apply();
    }
}
