/*
 * Turns a TextView into a countdown that is disabled and shows whole seconds while ticking, then
 * gets back its first text and is enabled again.
 */
package com.teltarix.sdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时: 显示剩余秒数并禁用, 结束后恢复
 */
public class SMSCountDownTimer extends CountDownTimer {

    private TextView mTextView;
    private CharSequence mText;

    public SMSCountDownTimer(long millisInFuture, long countDownInterval, Context context, TextView textView) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        // Captured once at construction, so text set on the view later is overwritten by onFinish.
        mText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division truncates, so 59999 ms left shows as 59s.
        mTextView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
    }
}
