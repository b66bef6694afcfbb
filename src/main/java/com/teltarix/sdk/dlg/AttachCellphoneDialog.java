/*
 * Binds a phone number to the logged-in account in two server round trips: a captcha is fetched
 * for the typed number, then number and captcha are submitted with the user's name and key.
 * onClick routes clicks from the close, fetch and submit views; both network callbacks post to
 * mHandler on the main looper before touching views or showing toasts. On success the optional
 * update listener is told and the dialog closes; errors keep it open with a toast. The caller
 * supplies the title string id, and the context must be an Activity.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.listener.OnUserInfoUpdateListener;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.SMSCountDownTimer;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.sdk.utils.VerifyInfo;

import java.util.HashMap;

/**
 * 为当前登录的(游客)账号绑定手机号
 */
public class AttachCellphoneDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private IUserFunction mUserFunction;
    /**
     * String resource id set as the title in onCreate.
     */
    private int mTitleId;
    /**
     * May stay null; it is called only after a successful attach.
     */
    private OnUserInfoUpdateListener mUpdateListener;
    private Handler mHandler;

    private EditText mAccountEdit;
    private EditText mCaptchaEdit;
    private TextView mFetchCaptcha;

    public AttachCellphoneDialog(Context context, IUserFunction userFunction, int titleStringId) {
        super(context);
        mActivity = (Activity) context;
        mUserFunction = userFunction;
        mTitleId = titleStringId;
        mHandler = new Handler(mActivity.getMainLooper());
        // Only outside taps are blocked; back still cancels.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    public void setUpdateListener(OnUserInfoUpdateListener listener) {
        mUpdateListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_attach_cellphone"));

        TextView title = (TextView) findViewById(Utils.getId(getContext(), "attach_title"));
        mAccountEdit = (EditText) findViewById(Utils.getId(getContext(), "edit_account"));
        mCaptchaEdit = (EditText) findViewById(Utils.getId(getContext(), "edit_captcha"));
        mFetchCaptcha = (TextView) findViewById(Utils.getId(getContext(), "fetch_captcha"));
        Button submit = (Button) findViewById(Utils.getId(getContext(), "attach_submit"));
        View close = findViewById(Utils.getId(getContext(), "attach_close"));

        title.setText(mTitleId);
        mFetchCaptcha.setOnClickListener(this);
        submit.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, including close, which ignores it.
        String phone = mAccountEdit.getText().toString().trim();
        // Close is checked before validation so an invalid number never blocks closing; fetch and
        // submit both need a valid phone, and an invalid one puts the error on the phone field
        // whichever was clicked.
        if (v.getId() == Utils.getId(getContext(), "attach_close")) {
            cancel();
        } else if (!VerifyInfo.verifyCellphone(phone)) {
            // 获取验证码和提交都先校验手机号
            VerifyInfo.setWidgetError(mAccountEdit, getContext().getString(
                    Utils.getStringId(getContext(), "jy_attach_phone_invalid")));
        } else if (v.getId() == Utils.getId(getContext(), "fetch_captcha")) {
            fetchCaptcha(phone);
        } else if (v.getId() == Utils.getId(getContext(), "attach_submit")) {
            String captcha = mCaptchaEdit.getText().toString().trim();
            // The captcha is checked only on submit.
            if (!VerifyInfo.verifyCaptcha(captcha)) {
                VerifyInfo.setWidgetError(mCaptchaEdit, getContext().getString(
                        Utils.getStringId(getContext(), "jy_activity_sms_verify_empty")));
            } else {
                attach(phone, captcha);
            }
        }
    }

    /**
     * A null response is treated as a failed send.
     */
    private void fetchCaptcha(String phone) {
        mUserFunction.getUserRequest().fetchCaptcha(phone, new ResponseCallback<Void>() {
            @Override
            public void onCallback(final Response<Void> response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            showToast(mActivity.getString(Utils.getStringId(getContext(), "jy_activity_sms_send_fail")));
                        } else if ("00".equals(response.getCode())) {
                            // 60秒内不能重复获取
                            new SMSCountDownTimer(60000, 1000, getContext(), mFetchCaptcha).start();
                            showToast(mActivity.getString(Utils.getStringId(getContext(), "jy_activity_sms_verify_success")));
                        } else {
                            // The server's message is appended to the local error text.
                            showToast(mActivity.getString(Utils.getStringId(getContext(), "jy_get_identifyingcode_err"))
                                    + response.getMsg());
                        }
                    }
                });
            }
        });
    }

    private void attach(String phone, String captcha) {
        // Name and key come from the stored login user and are sent as user and sid alongside
        // phone_number and captcha.
        User user = mUserFunction.loadLoginUser();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user", user.getUsername());
        params.put("sid", user.getUserKey());
        params.put("phone_number", phone);
        params.put("captcha", captcha);

        mUserFunction.getUserRequest().attachCellphone(params, new ResponseCallback<User>() {
            @Override
            public void onCallback(final Response<User> response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            showToast(mActivity.getString(Utils.getStringId(getContext(), "jy_attach_phone_failed")));
                        } else if ("00".equals(response.getCode())) {
                            // The listener runs before dismiss, while the dialog is still showing.
                            if (mUpdateListener != null) {
                                mUpdateListener.update();
                            }
                            dismiss();
                        } else {
                            showToast(response.getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Toasts use the host Activity as context.
     */
    private void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
