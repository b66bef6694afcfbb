/*
 * Resets a password by collecting a phone number, an SMS captcha and a new password. Tapping the
 * fetch-captcha text validates the phone number and asks the user function's request object for a
 * captcha. The result is posted to the main looper, where success stores a start time persistently
 * and starts a 60-second countdown on that text. Because the start time is stored, a dialog
 * created within that minute resumes the remaining countdown from onCreate. Submitting validates
 * the three fields in turn and passes them as a map to the user function, which can report back
 * through setAccountError.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.SMSCountDownTimer;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.sdk.utils.VerifyInfo;

import java.util.HashMap;

public class ForgetPasswordDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView mBackButton;

    private EditText mCellphoneInput;
    private ImageButton mCellphoneClear;
    private EditText mCaptchaInput;
    private TextView mCaptchaText;

    private EditText mPasswordInput;
    private ImageButton mPasswordClear;
    private CheckBox mShowPassWord;

    private ImageView mSubmitButton;

    private Activity mActivity;
    private Handler mHandler;

    private IUserFunction mUserFunction;
    private SMSCountDownTimer mSMSCountDownTimer;
    /**
     * The context must be an Activity, because its main looper backs mHandler, which moves captcha
     * results onto the UI thread.
     */
    public ForgetPasswordDialog(Context context, IUserFunction userFunction) {
        super(context);
        this.mUserFunction = userFunction;
        this.mActivity = (Activity) context;
        this.mHandler = new Handler(mActivity.getMainLooper());

        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        // Requested in the constructor because window features must be set before onCreate adds
        // the content view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(this.getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_forget_password"));
        initView();
        // Runs after initView because resuming the countdown needs mCaptchaText to exist.
        initData();
        updateWindow();
    }

    public void updateWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wAttrs = window.getAttributes();
        int orientation = this.getContext().getResources().getConfiguration().orientation;
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        // Landscape swaps the ratios used in portrait, so a 1920x1080 landscape screen gives a
        // 1248x918 px window after truncation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            wAttrs.width = (int)(dm.widthPixels * 0.65f);
            wAttrs.height = (int)(dm.heightPixels * 0.85f);
        } else {
            wAttrs.width = (int)(dm.widthPixels * 0.85f);
            wAttrs.height = (int)(dm.heightPixels * 0.65f);
        }
        window.setAttributes(wAttrs);
    }

    private void initView() {
        mBackButton = (ImageView) findViewById(Utils.getId(getContext(), "btn_title_back"));
        mCellphoneInput = (EditText) findViewById(Utils.getId(getContext(), "edit_account"));
        mCellphoneClear = (ImageButton) findViewById(Utils.getId(getContext(), "clear_edit_account"));
        mCaptchaInput = (EditText) findViewById(Utils.getId(getContext(), "edit_captcha"));
        mCaptchaText = (TextView) findViewById(Utils.getId(getContext(), "fetch_captcha"));
        mPasswordInput = (EditText) findViewById(Utils.getId(getContext(), "edit_password"));
        mPasswordClear = (ImageButton) findViewById(Utils.getId(getContext(), "clear_edit_password"));
        mShowPassWord = (CheckBox) findViewById(Utils.getId(getContext(), "check_show_password"));
        mSubmitButton = (ImageView) findViewById(Utils.getId(getContext(), "btn_register"));

        mCellphoneClear.setOnClickListener(this);
        mCaptchaText.setOnClickListener(this);
        mPasswordClear.setOnClickListener(this);
        mShowPassWord.setOnCheckedChangeListener(this);

        mBackButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
    }

    private void initData() {
        // Passing null resumes any countdown left from a captcha fetched within the last minute.
        setCountDown(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int back_id = Utils.getId(getContext(), "btn_title_back");
        int clear_phone_id = Utils.getId(getContext(), "clear_edit_account");
        int captcha_id = Utils.getId(getContext(), "fetch_captcha");
        int clear_password_id = Utils.getId(getContext(), "clear_edit_password");
        int submit_id = Utils.getId(getContext(), "btn_register");

        // View ids are resolved by name on each click and compared in turn, and an id that matches
        // none of them does nothing.
        if(id == back_id){
            this.cancel();
        }else if(id == clear_phone_id){
            mCellphoneInput.setText("");
            mCellphoneInput.requestFocus();
            mCellphoneInput.setError(null);
        }else if(id == captcha_id){
            // With no user function set, tapping the captcha text does nothing.
            if (mUserFunction != null) {
                String account = mCellphoneInput.getText().toString();
                if (!VerifyInfo.verifyCellphone(account)) {
                    String error = "手机号码为11位纯数字";
                    VerifyInfo.setWidgetError(mCellphoneInput, error);
                } else {
                    mUserFunction.getUserRequest().fetchCaptcha(account, new ResponseCallback<Void>() {
                        @Override
                        public void onCallback(Response<Void> response) {
                            boolean success = false;
                            String tips;
                            // A null response counts as a send failure, code "00" counts as
                            // success, and any other code shows the server's message.
                            if (response == null) {
                                tips = mActivity.getString(Utils.getStringId(getContext(), "jy_activity_sms_send_fail"));
                            } else if ("00".equals(response.getCode())) {
                                success = true;
                                tips = mActivity.getString(Utils.getStringId(getContext(), "jy_activity_sms_verify_success"));
                            }else {
                                tips = response.getMsg();
                            }
                            // The result goes to notifyCaptchaFetchResult, which posts it to the
                            // main looper before any view or timer is touched.
                            notifyCaptchaFetchResult(success, tips);
                        }
                    });
                }
            }
        }else if(id == clear_password_id){
            mPasswordInput.setText("");
            mPasswordInput.requestFocus();
            mPasswordInput.setError(null);
        }else if(id == submit_id){
            String phoneNumber = mCellphoneInput.getText().toString();
            String captcha = mCaptchaInput.getText().toString();
            String password = mPasswordInput.getText().toString();

            // Emptiness is checked before format, so a form with a blank field shows one toast
            // instead of a field error.
            if (TextUtils.isEmpty(phoneNumber)
                    || TextUtils.isEmpty(captcha)
                    || TextUtils.isEmpty(password)) {
                // 信息不全
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),
                                Utils.getStringId(getContext(), "jy_forget_less_info"), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Checks run in the order phone, captcha, password, and only the first failure is
                // marked, so fixing one field can reveal the next error.
                if (!VerifyInfo.verifyCellphone(phoneNumber)) {
                    String error = "手机号码为11位纯数字";
                    VerifyInfo.setWidgetError(mCellphoneInput, error);
                } else if (!VerifyInfo.verifyCaptcha(captcha)) {
                    String error = mActivity.getString(Utils.getStringId(getContext(), "jy_activity_sms_verify_empty"));
                    VerifyInfo.setWidgetError(mCaptchaInput, error);
                } else if (!VerifyInfo.verifyPassword(password)) {
                    String error = "6-20位任意字符(不含空格)，不和示例公司通行证相同";
                    VerifyInfo.setWidgetError(mPasswordInput, error);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone_number", phoneNumber);
                    map.put("captcha", captcha);
                    map.put("password", password);

                    // The reset is handed to the user function, and this dialog stays open; errors
                    // can come back through setAccountError.
                    mUserFunction.forgetPassword(map);
                }
            }
        }
    }

    /**
     * Lets outside code flag the phone field, and focuses that field so the error shows.
     */
    public void setAccountError(String error) {
        mCellphoneInput.setError(error);
        mCellphoneInput.requestFocus();
    }

    /**
     * A null millisInFuture takes the remaining time from the stored fetch start, so a start
     * 15,000 ms ago gives 45,000 ms. A gap of zero or less, or of a minute or more, starts no
     * timer.
     */
    public void setCountDown(Integer millisInFuture) {
        if (millisInFuture == null) {
            long duration = System.currentTimeMillis() - Utils.getLong(getContext(), "register_captcha_start");
            if (0 < duration && duration < 60 * 1000) {
                millisInFuture = (int) (60 * 1000 - duration);
            } else {
                return;
            }
        }

        // The timer ticks every 1000 ms and drives mCaptchaText, and each call builds a new timer
        // that replaces the one in the field.
        mSMSCountDownTimer = new SMSCountDownTimer(millisInFuture, 1000, getContext(), mCaptchaText);
        mSMSCountDownTimer.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int check_show_password = Utils.getId(getContext(), "check_show_password");
        if (buttonView.getId() == check_show_password) {
            // Both states combine the text class with a password variation: visible when shown,
            // hidden otherwise.
            int inputType = isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordInput.setInputType(inputType);
            Editable etable = mPasswordInput.getText();
            // Moves the cursor to the end after the input type changes, so editing continues after
            // the last character.
            Selection.setSelection(etable,etable.length());
        }
    }

    /**
     * Stores the current time under the key that setCountDown(null) reads back, so later dialogs
     * can resume the countdown.
     */
    public void setLastSmsCaptchaTime() {
        Utils.putLong(getContext(), "register_captcha_start", System.currentTimeMillis());
    }

    private void notifyCaptchaFetchResult(boolean success, String tips) {
        Log.d("examplesdk", "success : " + success);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // On success the start time is stored first, then a full 60,000 ms countdown
                // starts.
                if (success) {
                    // 倒计时
                    setLastSmsCaptchaTime();
                    setCountDown(1000 * 60);
                } else {
                    // On failure a long toast shows the localized prefix followed by the tips text
                    // from the callback.
                    String  errorPrefix = mActivity.getResources().getString(Utils.getStringId(getContext(), "jy_get_identifyingcode_err"));
                    Toast.makeText(mActivity, errorPrefix + tips, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
