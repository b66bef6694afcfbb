/*
 * Each check returns silently on valid input and throws otherwise, so callers either catch the
 * exception, as VerifyInfo does, or show its message.
 */
package com.teltarix.sdk.utils;

import android.text.TextUtils;

/**
 * 参数校验, 不通过时抛出IllegalArgumentException, 其message供界面显示
 */
public class ParamsValidator {

    public static void checkUsername(String username) {
        // Only the plain space character is refused; tabs and other whitespace pass.
        if (TextUtils.isEmpty(username) || username.contains(" ")) {
            throw new IllegalArgumentException("用户名不能为空且不能包含空格");
        }
    }

    public static void checkPwd(String password) {
        // Length must be 6 to 20 inclusive: a 5-character password fails, while 6 and 20 pass.
        if (password == null || password.length() < 6 || password.length() > 20 || password.contains(" ")) {
            throw new IllegalArgumentException("密码为6-20位任意字符(不含空格)");
        }
    }

    public static void checkTelphone(String telphone) {
        // matches needs the whole string to fit, so the number must be exactly 11 digits with no
        // prefix or separators.
        if (telphone == null || !telphone.matches("\\d{11}")) {
            throw new IllegalArgumentException("手机号码为11位纯数字");
        }
    }
}
