/*
 * Shows its clear button while the watched field has text and hides it when the field is empty,
 * checking only after each change has been applied.
 */
package com.teltarix.sdk.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有内容时显示清除按钮, 为空时隐藏
 */
public class ClearTextWatcher implements TextWatcher {

    private View mClearButton;

    public ClearTextWatcher(View clearButton) {
        mClearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing runs until the first edit, so the button starts with whatever visibility the
        // layout gave it. GONE also frees the button's space in the layout.
        mClearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
