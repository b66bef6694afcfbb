/*
 * Turns the ParamsValidator checks into booleans for form screens, dropping the exception message,
 * and puts error hints on EditText fields.
 */
package com.teltarix.sdk.utils;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * 界面输入校验, 规则见ParamsValidator
 */
public class VerifyInfo {

    public static boolean verifyCellphone(String cellphone) {
        try {
            ParamsValidator.checkTelphone(cellphone);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean verifyCaptcha(String captcha) {
        // A captcha only has to be non-empty; no length or character rule applies.
        return !TextUtils.isEmpty(captcha);
    }

    public static boolean verifyPassword(String password) {
        try {
            ParamsValidator.checkPwd(password);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static void setWidgetError(EditText editText, String error) {
        editText.setError(error);
        // Moving focus to the field puts the user on the input that failed.
        editText.requestFocus();
    }
}
