/*
 * Runs a registration form in a dialog, by cellphone number by default or by username. onCreate
 * inflates the layout, wires listeners, resumes any captcha countdown still running from a stored
 * start time, and sizes the window by orientation. The register button packs the fields into a map
 * for IUserFunction.registerByCellphone. The caller reports validation problems back through
 * setAccountError, setPasswordError and setCaptchaError. Fetching a captcha first validates the
 * number, then calls the user request. Its callback is posted to the main thread, and on success
 * that thread records the send time and starts a 60 s countdown.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.ParamsValidator;
import com.teltarix.sdk.utils.SMSCountDownTimer;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.sdk.utils.VerifyInfo;
import com.teltarix.sdk.widget.ClearTextWatcher;

import java.util.HashMap;

/**
 * 注册视图
 */
public class RegisterDialog extends Dialog implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Activity mActivity;
    private ImageView mBackButton;

    private EditText mAccountEdit;
    private EditText mCaptchaEdit;
    private EditText mPasswordEdit;
    private EditText mInvitationEdit;

    private CheckBox mShowPasswordCheck;
    private CheckBox mProtocolCheck;

    private TextView mFetchCaptcha;
    private TextView mProtocolText;

    private ImageButton mClearCellphoneButton;
    private ImageButton mClearPasswordButton;
    private ImageButton mClearInvitation;

    private View mCaptchaLayout;

    private ImageView mRegisterButton;

    private SMSCountDownTimer mSMSCountDownTimer;
    private IUserFunction mUserFunction;

    /**
     * Bound to the main looper so that captcha callbacks touch views on the UI thread, whatever
     * thread they arrive on.
     */
    private Handler mHandler;

    public RegisterDialog(Context context, IUserFunction userFunction) {
        super(context);
        mUserFunction = userFunction;
        // The context must be an Activity, or construction fails with a ClassCastException.
        mActivity = (Activity) context;
        mHandler = new Handler(mActivity.getMainLooper());
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // requestFeature has to precede setContentView, which is why it runs here in the
        // constructor rather than in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getContext().getResources()
                .getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_register"));
        initView();
        initData();
        // Window size is computed from the orientation once, at creation.
        updateWindow();
    }

    /**
     * 根据屏幕方向调整窗口大小
     */
    private void updateWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wAttrs = window.getAttributes();
        // Landscape 1920x1080 gives a 1248x918 window; portrait 1080x1920 gives 918x1344.
        int orientation = getContext().getResources().getConfiguration().orientation;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            wAttrs.width = (int) (dm.widthPixels * 0.65f);
            wAttrs.height = (int) (dm.heightPixels * 0.85f);
        } else {
            wAttrs.width = (int) (dm.widthPixels * 0.85f);
            wAttrs.height = (int) (dm.heightPixels * 0.7f);
        }
        window.setAttributes(wAttrs);
    }

    /**
     * 初始化界面VIEW
     */
    private void initView() {
        mBackButton = (ImageView) findViewById(Utils.getId(getContext(),
                "btn_title_back"));
        mAccountEdit = (EditText) findViewById(Utils.getId(getContext(),
                "edit_account"));
        mProtocolText = (TextView) findViewById(Utils.getId(getContext(),
                "text_protocol"));
        mPasswordEdit = (EditText) findViewById(Utils.getId(getContext(),
                "edit_password"));
        mShowPasswordCheck = (CheckBox) findViewById(Utils.getId(getContext(),
                "check_show_password"));
        mRegisterButton = (ImageView) findViewById(Utils.getId(getContext(),
                "btn_register"));
        mProtocolCheck = (CheckBox) findViewById(Utils.getId(getContext(),
                "check_protocol"));
        mClearCellphoneButton = (ImageButton) findViewById(Utils.getId(
                getContext(), "clear_edit_account"));
        mClearPasswordButton = (ImageButton) findViewById(Utils.getId(
                getContext(), "clear_edit_password"));
        mClearInvitation = (ImageButton) findViewById(Utils.getId(getContext(),
                "clear_edit_invitation"));
        mCaptchaLayout = findViewById(Utils.getId(getContext(),
                "linear_captcha"));
        mFetchCaptcha = (TextView) findViewById(Utils.getId(getContext(),
                "fetch_captcha"));

        mCaptchaEdit = (EditText) findViewById(Utils.getId(getContext(),
                "edit_captcha"));
        mInvitationEdit = (EditText) findViewById(Utils.getId(getContext(),
                "edit_invitation"));

        mBackButton.setOnClickListener(this);
        mShowPasswordCheck.setOnCheckedChangeListener(this);
        mProtocolCheck.setOnCheckedChangeListener(this);
        mRegisterButton.setOnClickListener(this);
        mClearPasswordButton.setOnClickListener(this);
        mClearCellphoneButton.setOnClickListener(this);
        mClearInvitation.setOnClickListener(this);
        mProtocolText.setOnClickListener(this);
        mFetchCaptcha.setOnClickListener(this);
        // Clear buttons start hidden or shown from the current text. After that, each
        // ClearTextWatcher follows edits to its field.
        mClearCellphoneButton
                .setVisibility(TextUtils.isEmpty(mAccountEdit.getText()) ? View.GONE
                        : View.VISIBLE);
        mClearPasswordButton
                .setVisibility(TextUtils.isEmpty(mPasswordEdit.getText()) ? View.GONE
                        : View.VISIBLE);
        mClearInvitation
                .setVisibility(TextUtils.isEmpty(mInvitationEdit.getText()) ? View.GONE
                        : View.VISIBLE);
        mAccountEdit
                .addTextChangedListener(new ClearTextWatcher(mClearCellphoneButton));
        mPasswordEdit
                .addTextChangedListener(new ClearTextWatcher(mClearPasswordButton));
        mInvitationEdit
                .addTextChangedListener(new ClearTextWatcher(mClearInvitation));
    }

    /**
     * 初始化拉取验证码倒计时
     */
    private void initData() {
        // Passing null resumes a countdown from the stored start time rather than starting a fresh
        // 60 s one.
        setCountDown(null);
        // Cellphone mode is the default state after creation.
        initCellphoneData();
    }

    /**
     * 手机注册
     */
    private void initCellphoneData() {
        showCellphoneRegisterView();
    }

    /**
     * 用户名注册
     */
    private void initUsernameData() {
        showUsernameRegisterView();
    }

    /**
     * 得到手机号码
     */
    private String getCellphoneNumber() {
        final TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String cellphoneNumber = telephonyManager.getLine1Number();
        if (!TextUtils.isEmpty(cellphoneNumber)) {
            cellphoneNumber = cellphoneNumber.replaceAll("\\u002B86", "");
        }
        try {
            ParamsValidator.checkTelphone(cellphoneNumber);
        } catch (Exception e) {
            // Any validation failure, including a null or empty number, yields null.
            cellphoneNumber = null;
        }
        return cellphoneNumber;
    }

    /**
     * 显示手机注册View
     */
    private void showCellphoneRegisterView() {
        // Phone mode clears every field and its errors, shows the captcha row and limits the
        // account to 11 characters.
        mAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mAccountEdit.setHint(Utils.getStringId(getContext(),
                "jy_activity_register_cellphone"));
        mAccountEdit.setText(null);
        mAccountEdit.setError(null);
        mPasswordEdit.setText(null);
        mPasswordEdit.setError(null);
        mCaptchaEdit.setError(null);
        mCaptchaEdit.setText(null);
        mCaptchaLayout.setVisibility(View.VISIBLE);
        mAccountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                11)});
    }

    /**
     * 显示用户名注册View
     */
    private void showUsernameRegisterView() {
        mAccountEdit.setVisibility(View.VISIBLE);
        mAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mAccountEdit.setHint(Utils.getStringId(getContext(),
                "jy_activity_register_username"));
        mAccountEdit.setText(null);
        mAccountEdit.setError(null);
        mPasswordEdit.setError(null);
        mPasswordEdit.setText(null);
        mCaptchaEdit.setError(null);
        mCaptchaEdit.setText(null);
        mCaptchaLayout.setVisibility(View.GONE);
        // An empty filter array lifts the 11-character limit set in phone mode.
        mAccountEdit.setFilters(new InputFilter[]{});
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // IDs are resolved by resource name at runtime, so they are compared with if chains
        // instead of a switch.
        int show_password = Utils.getId(getContext(), "check_show_password");
        int protocol = Utils.getId(getContext(), "check_protocol");
        if (buttonView.getId() == show_password) {
            int inputType;
            if (isChecked) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            } else {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            mPasswordEdit.setInputType(inputType);
            Editable password = mPasswordEdit.getText();
            // Moves the cursor to the end of the password after the input type change.
            Selection.setSelection(password, password.length());
        }

        if (buttonView.getId() == protocol) {
            // Registration is only possible while the protocol box is checked.
            mRegisterButton.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int register = Utils.getId(getContext(), "btn_register");
        int protocol = Utils.getId(getContext(), "text_protocol");
        int clear_account = Utils.getId(getContext(), "clear_edit_account");
        int clear_password = Utils.getId(getContext(), "clear_edit_password");
        int clear_invitation = Utils.getId(getContext(),
                "clear_edit_invitation");
        if (v.getId() == register) {
            // The account text is always sent under phone_number, and captcha is always included,
            // even as an empty string when the captcha row is hidden.
            String account = mAccountEdit.getText().toString();
            String password = mPasswordEdit.getText().toString();
            String captcha = mCaptchaEdit.getText().toString();
            String invitation = "";
            if (mInvitationEdit.getVisibility() == View.VISIBLE) {
                invitation = mInvitationEdit.getText().toString();
            }

            HashMap<String, String> info = new HashMap<String, String>();
            info.put("phone_number", account);
            info.put("password", password);
            info.put("captcha", captcha);
            // The invitation key is added only when that field is visible and non-empty.
            if (!TextUtils.isEmpty(invitation)) {
                info.put("invitation", invitation);
            }
            if (mUserFunction != null) {
                mUserFunction.registerByCellphone(info);
            }
        } else if (v.getId() == protocol) {
            mUserFunction.showAgreement();
        } else if (v.getId() == clear_account) {
            mAccountEdit.setText("");
            mAccountEdit.requestFocus();
            mAccountEdit.setError(null);
        } else if (v.getId() == clear_password) {
            mPasswordEdit.setText("");
            mPasswordEdit.requestFocus();
            mPasswordEdit.setError(null);
        } else if (v.getId() == clear_invitation) {
            mInvitationEdit.setText("");
            mInvitationEdit.requestFocus();
            mInvitationEdit.setError(null);
        } else if (v.getId() == Utils.getId(getContext(), "btn_title_back")) {
            // cancel(), not dismiss(), so any cancel listener also runs.
            cancel();
        } else if (v.getId() == Utils.getId(getContext(), "fetch_captcha")) { // 获取验证码
            Log.d("moyoisdk", "");
            if (mUserFunction != null) {
                final String account = mAccountEdit.getText().toString();
                if (!VerifyInfo.verifyCellphone(account)) {
                    VerifyInfo.setWidgetError(mAccountEdit, "手机号码为11位纯数字");
                } else {
                    mUserFunction.getUserRequest().fetchCaptcha(account, new ResponseCallback<Void>() {
                        @Override
                        public void onCallback(Response<Void> response) {
                            // A null response means the send failed; code "00" means success with
                            // a local message; any other code means failure carrying the server's
                            // own message.
                            String tips = "";
                            boolean success = false;
                            if (response == null) {
                                success = false;
                                tips = mActivity.getString(Utils.getStringId(getContext(),"jy_activity_sms_send_fail"));
                            } else if ("00".equals(response.getCode())) {
                                success = true;
                                tips = mActivity.getString(Utils.getStringId(getContext(),"jy_activity_sms_verify_success"));
                            } else {
                                tips = response.getMsg();
                            }
                            notifyCaptchaFetchResult(success,tips);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching mode resets all fields via the show*RegisterView methods.
        if (checkedId == Utils.getId(getContext(), "register_by_cellphone")) {
            initCellphoneData();
        } else if (checkedId == Utils.getId(getContext(),
                "register_by_username")) {
            initUsernameData();
        }
    }

    /**
     * Sets an error on the account field and focuses it, so the caller can report a rejected
     * field. The password and captcha setters below work the same way.
     */
    public void setAccountError(String error) {
        mAccountEdit.setError(error);
        mAccountEdit.requestFocus();
    }

    public void setPasswordError(String error) {
        mPasswordEdit.setError(error);
        mPasswordEdit.requestFocus();
    }

    public void setCaptchaError(String error) {
        mCaptchaEdit.setError(error);
        mCaptchaEdit.requestFocus();
    }

    /**
     * 设置验证码倒计时
     *
     * @param millisInFuture 倒计时
     */
    public void setCountDown(Integer millisInFuture) {
        // Null means resume: a start recorded 15000 ms ago gives 60000 - 15000 = 45000 ms left. A
        // delta of zero or less, or of 60 s or more, starts no timer.
        if (millisInFuture == null) {
            long start = Utils.getLong(getContext(), "register_captcha_start");
            long delta = System.currentTimeMillis() - start;
            if (0 < delta && delta < 60000L) {
                millisInFuture = (int) (60000L - delta);
            } else {
                return;
            }
        }

        // The timer ticks every second and is handed the fetch-captcha view to drive.
        mSMSCountDownTimer = new SMSCountDownTimer(millisInFuture, 1000L,
                getContext(), mFetchCaptcha);
        mSMSCountDownTimer.start();
    }

    /**
     * 记录验证码发送时间
     */
    public void setLastSmsCaptchaTime() {
        // Persists the send time so that a later dialog can resume the countdown through
        // setCountDown(null).
        Utils.putLong(getContext(), "register_captcha_start",
                System.currentTimeMillis());
    }

    private void notifyCaptchaFetchResult(final boolean success, final String tips) {
        Log.d("moyoisdk", "success : " + success);

        // Moves result handling onto the main thread, whatever thread the response callback ran
        // on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (success) {
                    // The time is recorded before the 60000 ms timer starts, so a reopened dialog
                    // resumes from the same start.
                    setLastSmsCaptchaTime();
                    setCountDown(60000);
                } else {
                    String identifyingcode = mActivity.getResources().getString(Utils.getStringId(getContext(), "jy_get_identifyingcode_err"));
                    // The toast shows the local error prefix followed by the tip from the
                    // response, or the send-fail message.
                    Toast.makeText(mActivity, identifyingcode + tips, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
