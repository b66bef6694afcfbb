/*
 * Runs the SDK's account flows on an Activity: login, auto-login, account switching, logout,
 * registration by username or phone, SMS captcha, password recovery, and follow-up dialogs after a
 * login. Entry points validate input, may show a progress dialog, then call IUserRequest. In its
 * callback they turn the response code into a success flag and tip text, which a notify method
 * acts on. UI work is posted to a Handler on the context's main looper, so dialogs are touched on
 * the main thread whatever thread the callback uses. Shared state covers the open dialog fields,
 * the LoginIndicator that picks which listener hears a successful login, and the temporary account
 * and password that the register and recovery flows pass to the login that follows.
 */
package com.teltarix.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.dlg.AntiAddictionDialog;
import com.teltarix.sdk.dlg.AttachCellphoneDialog;
import com.teltarix.sdk.dlg.CustomHintDialog;
import com.teltarix.sdk.dlg.ExitDialog;
import com.teltarix.sdk.dlg.ForgetPasswordDialog;
import com.teltarix.sdk.dlg.IdentificationDialog;
import com.teltarix.sdk.dlg.LoginSimpleDialog;
import com.teltarix.sdk.dlg.ProgressMsgDialog;
import com.teltarix.sdk.dlg.RegisterDialog;
import com.teltarix.sdk.dlg.WebViewDialog;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.listener.ActivityCallbackAdapter;
import com.teltarix.sdk.listener.OnExitCallback;
import com.teltarix.sdk.listener.OnRealCallback;
import com.teltarix.sdk.listener.OnUserExchangeListener;
import com.teltarix.sdk.listener.OnUserInfoUpdateListener;
import com.teltarix.sdk.listener.OnUserLoginListener;
import com.teltarix.sdk.listener.OnUserLogoutListener;
import com.teltarix.sdk.model.SdkInfo;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.IUserRequest;
import com.teltarix.sdk.request.UserRequestImpl;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.ParamsValidator;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.sdk.widget.AccountPopup;

import java.util.HashMap;
import java.util.List;

/**
 * Implements IUserFunction, whose dialogs built here get this instance as their callback target,
 * and IUserLogin with login, exchange, logout and the listener setters; each instance is bound to
 * one Activity.
 */
public class UserModule implements IUserFunction, IUserLogin {
        
    /**
     * One progress dialog is reused by every flow; showResult only writes into it while it is
     * showing.
     */
    private ProgressMsgDialog mProgressDialog;
    private Context mContext;
    /**
     * Bound to the main looper in the constructor; every dialog change below goes through it.
     */
    private Handler mHandler;
    /**
     * Listeners may stay null; each call site checks before use. Which of the login and exchange
     * listeners fires on success is chosen by mIndicator.
     */
    private OnUserExchangeListener mOnUserExchangeListener;
    private OnUserLoginListener mOnUserLoginListener;
    private OnUserLogoutListener mOnUserLogoutListener;

    /**
     * Each dialog field is null while that dialog is not open or after it was cleared; the verify
     * methods show field errors only on the non-null ones.
     */
    private LoginSimpleDialog mLoginDialog;
    private RegisterDialog mRegisterDialog;
    private ForgetPasswordDialog mForgetPasswordDialog;

    /**
     * Account and password of the registration or recovery in progress; the captcha check and the
     * login after success read them back, so they must be set by the flow that starts.
     */
    private String mTmpAccount;
    private String mTmpPassoword;
    /**
     * READY until login() or switchUser() sets LOGIN or EXCHANGE; it goes back to READY only after
     * a successful login is reported.
     */
    private LoginIndicator mIndicator;
    private IUserRequest mUserRequest;

    private CustomHintDialog mCustomHintDialog;

    /**
     * Read once in the constructor; when false, no progress or result tips are shown and the
     * visitor, identification and age checks after login are skipped.
     */
    private boolean isShowLoginPage;// 是否显示SDK的登录流程界面

    /**
     * Rejects any non-Activity context, since the dialogs and getActivity need one. It clears an
     * expired session before anything else, then reads the login-page flag.
     */
    public UserModule(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an Activity");
        }

        mIndicator = LoginIndicator.READY;

        mContext = context;
        mHandler = new Handler(context.getMainLooper());

        mUserRequest = new UserRequestImpl(context);

        mProgressDialog = new ProgressMsgDialog(mContext);
        mCustomHintDialog = new CustomHintDialog(mContext);

        // Runs before login() can call autoLogin, so a stale current user is already replaced with
        // an empty User at construction.
        checkUserLoginExpire();

        String showLogin = Utils.getMetaData(mContext, "isShowLoginPage");
        // Missing meta-data counts as true; otherwise Boolean.parseBoolean accepts only "true"
        // ignoring case, so "TRUE" gives true and "yes" or "1" gives false.
        isShowLoginPage = showLogin == null || Boolean.parseBoolean(showLogin) ? true : false;

        if (isShowLoginPage) {
            // Only with the SDK login page enabled, the Activity's onDestroy sends a server logout
            // for the current user; local user data is left as it is, unlike logout().
            TeltarixSdk.setActivityCallback(new ActivityCallbackAdapter() {
                @Override public void onDestroy() {
                    User user = UserManager.get(mContext).loadCurrentUser();
                    String username = null;
                    if (user != null) {
                        username = user.getUsernameDisplay();
                    }
                    logout(username);
                }
            });
        }
    }

    /**
     * The constructor's instanceof check guarantees this cast holds.
     */
    public Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Builds a new login dialog on each call, replacing the field. Cancelling it reports failure
     * with a null user to the exchange listener if one is set, else to the login listener;
     * mIndicator is not reset here.
     */
    @Override public void showLogin() {
        mLoginDialog = new LoginSimpleDialog(mContext, this);
        mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                if (mOnUserExchangeListener != null) {
                    mOnUserExchangeListener.onExchangeComplete(false, null);
                } else if (mOnUserLoginListener != null) {
                    mOnUserLoginListener.onLoginComplete(false, null);
                }
            }
        });
        mLoginDialog.show();
    }

    /**
     * Times are in milliseconds from System.currentTimeMillis. Example: last login at 1,000,000,
     * expiry 600,000 and now 1,700,000 give 700,000 > 600,000, so the current user is replaced by
     * an empty User.
     */
    private void checkUserLoginExpire() {
        long lastLoginTime  = UserManager.get(mContext).getLoginTime();
        if ((System.currentTimeMillis() - lastLoginTime) > SdkInfo.get(mContext).getLoginExpireTime()) {
            UserManager.get(mContext).setCurrentUser(new User());
        }

    }

    /**
     * Returns true only when a login request was started; false makes login() show the dialog. It
     * needs a current user with a display name inside the expiry window, then takes credentials
     * from the last entry of the saved list, which can differ from the current user.
     */
    private boolean autoLogin() {
        boolean result = false;
        User user = UserManager.get(mContext).loadCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getUsernameDisplay())) {
            long lastLoginTime  = UserManager.get(mContext).getLoginTime();
            if ((System.currentTimeMillis() - lastLoginTime) > SdkInfo.get(mContext)
              .getLoginExpireTime()) {
                // Expired: the session is cleared and false is returned, so the user must log in
                // by hand.
                UserManager.get(mContext).setCurrentUser(new User());
            } else {
                List<User> list = loadUsers();
                User lastUser = null;
                if (list != null && list.size() > 0) {
                    lastUser = list.get(list.size() - 1);
                }

                if (lastUser != null && !TextUtils.isEmpty(lastUser.getUsernameDisplay())
                  && !TextUtils.isEmpty(lastUser.getPassword())) {
                    // remember true keeps the account saved; autoLogin true stops
                    // notifyLoginResult from refreshing the login time, so the expiry window keeps
                    // counting from the last manual login.
                    loginInternal(lastUser.getUsernameDisplay(),
                                  lastUser.getPassword(),
                                  true,
                                  true);
                    result = true;
                }

            }
        }
        return result;
    }

    /**
     * Posted so callers off the main thread can use it; styleTitle is the coloured account line
     * for login and null for flows that pass a plain title.
     */
    private void showProgress(final CharSequence styleTitle,
                              final String title,
                              final String content) {

        mHandler.post(new Runnable() {
            @Override public void run() {
                mProgressDialog.setProgressContent(title, content);
                mProgressDialog.setStyleTitle(styleTitle);
                mProgressDialog.show();

            }
        });
    }

    /**
     * Does nothing unless the progress dialog is open, so tips are dropped for flows that never
     * called showProgress. delayClose matters only for success messages.
     */
    private void showResult(final boolean success,
                            final String tips,
                            final boolean delayClose) {

        mHandler.post(new Runnable() {
            @Override public void run() {
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    return;
                }

                if (success) {
                    mProgressDialog.setSuccessMessage(tips, delayClose);
                } else {
                    mProgressDialog.setFailureMessage(tips);
                }
            }
        });
    }

    /**
     * Returns false and shows the validator's message on whichever of the login and register
     * dialogs is open; with neither open, the error lives only in the return value.
     */
    private boolean verifyUsername(String username) {
        boolean pass = true;

        try {
            ParamsValidator.checkUsername(username);
        } catch (IllegalArgumentException e) {
            if (mLoginDialog != null) {
                mLoginDialog.setAccountError(e.getMessage());
            }
            if (mRegisterDialog != null) {
                mRegisterDialog.setAccountError(e.getMessage());
            }
            pass = false;
        }

        return pass;
    }

    /**
     * Colours only the account part. Example: a 5-character prefix and account "abc" give a span
     * from 5 to 8; exclusive bounds keep text added at either edge uncoloured.
     */
    private SpannableStringBuilder makeTitleStyle(String account) {
        String prefix = mContext.getString(Utils.getStringId(mContext, "jy_dologin_dialog_9you_user"));
        SpannableStringBuilder style = new SpannableStringBuilder(prefix + account);

        style.setSpan(new ForegroundColorSpan(mContext.getResources()
                                                .getColor(Utils.getColorId(mContext,
                                                                           "jy_color_9you_login_blue"))),
                      prefix.length(),
                      prefix.length() + account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    /**
     * Writes the display name onto user, then saves it to or removes it from the stored account
     * list and records the remember flag; autoLogin is only logged.
     */
    private void rememberAccount(String username, User user, boolean remember, boolean autoLogin) {
        Log.d("moyoisdk", "auto Login : " + autoLogin);
        user.setUsernamedisplay(username);
        if (remember) {
            UserManager.get(mContext).saveUser(user);
        } else {
            UserManager.get(mContext).removeUser(user);
        }


        UserManager.get(mContext).setRememberPassword(remember);
    }

    /**
     * Writes the result into the progress dialog when the login page is on and stores the user on
     * success. Then, on the main thread, it either finishes the flow or brings the login dialog
     * back.
     */
    private void notifyLoginResult(final boolean success,
                                   final User user,
                                   final String tips,
                                   final boolean autoLogin) {

        if (isShowLoginPage) {
            showResult(success, tips, true);
        }

        if (success) {
            // Stored before the UI step is posted, so the user is already saved when listeners are
            // called.
            UserManager.get(mContext).setCurrentUser(user);
            // Auto-login skips this so it cannot extend its own expiry window; see autoLogin.
            if (!autoLogin) {
                Log.d("moyoisdk","Record Login Time");
                UserManager.get(mContext).setLoginTime();
            }
        }

        mHandler.post(new Runnable() {
            @Override public void run() {
                if (success) {
                    if (mLoginDialog != null) {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }

                    // With the login page off no result is written into the progress dialog, so it
                    // is closed here instead.
                    if (!isShowLoginPage) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }


                    // The listener comes from the flow that set mIndicator and receives
                    // user.toString(); with READY no listener is called.
                    if (mIndicator == LoginIndicator.LOGIN) {
                        if (mOnUserLoginListener != null) {
                            mOnUserLoginListener.onLoginComplete(success,
                                                                 (user != null ? user.toString() : null));
                        }
                    } else if (mIndicator == LoginIndicator.EXCHANGE) {
                        if (mOnUserExchangeListener != null) {
                            mOnUserExchangeListener.onExchangeComplete(success,
                                                                       (user != null ? user.toString() : null));
                        }
                    }

                    // Reset after dispatch, so later successes reach a listener only if login() or
                    // switchUser() sets the indicator again.
                    mIndicator = LoginIndicator.READY;

                } else {
                    // A failed auto-login has no login dialog yet, so one is created; an existing
                    // hidden dialog is shown again after the progress dialog closes.
                    if (mLoginDialog == null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        showLogin();
                    } else {
                        if (!mLoginDialog.isShowing()) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mLoginDialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends only the server logout; a username that fails verifyUsername, null included, stops
     * here with nothing sent. The callback passed is null, so the result is not observed.
     */
    @Override public void logout(String username) {
        Log.d("moyoisdk", "username : " + username);
        if (!verifyUsername(username)) {
            return;
        }

        mUserRequest.logout(username, null);
    }

    /**
     * Manual login: autoLogin false makes a success record a new login time.
     */
    @Override public void doLogin(String username, String password, boolean rememberPwd) {
        loginInternal(username, password, rememberPwd, false);
    }

    /**
     * Validates both fields first, so a bad entry only marks the dialog. Then it shows progress if
     * enabled and sends the request; a null response falls back to the generic failure text.
     */
    private void loginInternal(final String username,
                               String password,
                               final boolean remember, final boolean autoLogin) {

        if (!verifyUsername(username) || !verifyPassword(password)) {
            return;
        }

        if (isShowLoginPage) {
            CharSequence styleTitle = makeTitleStyle(username);
            String content = mContext.getString(Utils.getStringId(mContext, "jy_dologin_dialog_login"));

            showProgress(styleTitle, null, content);
        }

        mUserRequest.login(username, password, new ResponseCallback<User>() {
            @Override public void onCallback(Response<User> response) {
                boolean success;
                String tips;
                User user = null;

                if (response == null) {
                    success = false;
                    tips = mContext.getString(Utils.getStringId(mContext,
                                                                "jy_login_failed"));
                } else {
                    // Login treats the code "SUCCESS" as success, while captcha, phone
                    // registration and recovery use "00".
                    success = "SUCCESS".equals(response.getCode());
                    if (success) {
                        user = response.getObj();
                        tips = mContext.getString(Utils.getStringId(mContext,
                                                                    "jy_login_success"));
                    } else {
                        tips = response.getMsg();
                    }
                }


                // On success the user is stored in the account list before the extra checks;
                // notifyLoginResult runs last in every case.
                if (success) {
                    user.setUsernamedisplay(username);
                    rememberAccount(username, user, remember, autoLogin);
                    if (isShowLoginPage) {
                        // Follow-up dialogs are posted to the same Handler before
                        // notifyLoginResult posts its runnable, so they are created first on the
                        // main thread.
                        if (user.getUserType().equalsIgnoreCase("20")) {//用户类型为游客时
                            // User type "20" stores visitor flag 1 and leads to the phone-binding
                            // dialog; any other type stores 0.
                            Utils.putInt(mContext,"isVisitor",1);
                            showAttachCellphone();
                        }else{
                            Utils.putInt(mContext,"isVisitor",0);

                            // uid and uname are saved only for non-visitor accounts.
                            Utils.saveLocation(mContext, "uid", user.getId());
                            Utils.saveLocation(mContext, "uname", user.getUsername());

                            if (user.getAuthenticated() == 0) {//用户认证状态为未认证时
                                showIdentifyDialog();
                            }else if (user.getAuthenticated() == 1){//认证信息是用户真实信息、提示防沉迷
                                // Age is stored only for authenticated value 1; under 18, for
                                // example 17, shows the anti-addiction dialog, and 18 does not.
                                // Other authenticated values show nothing.
                                int age = user.getAge();
                                Utils.putInt(mContext,"age",age);

                                if (age < 18){
                                    showAntiAddictionDialog();
                                }
                            }
                        }

                    }
                }

                notifyLoginResult(success, user, tips, autoLogin);
            }
        });
    }

    /**
     * Posted to the main thread; the update listener given to the dialog is empty, so updates from
     * it trigger nothing here.
     */
    private void showAttachCellphone() {
        mHandler.post(new Runnable() {
            @Override public void run() {
                int titleId = Utils.getStringId(mContext, "jy_attach_cellphone_binding");
                AttachCellphoneDialog dialog = new AttachCellphoneDialog(mContext,UserModule.this,titleId);
                dialog.setUpdateListener(new OnUserInfoUpdateListener() {
                    @Override
                    public void update() {

                    }
                });
                dialog.show();

            }
        });
    }

    /**
     * 显示“认证”
     */
    private void showIdentifyDialog(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String title = mContext.getResources().getString(Utils.getStringId(mContext,"jy_warm_prompt"));
                String message = mContext.getResources().getString(Utils.getStringId(mContext,"jy_real_user_info_notice"));
                // Reuses the shared hint dialog and hands it this module before showing it.
                mCustomHintDialog.setCustomContent(title,message);
                mCustomHintDialog.setSingleBtn(false,false);
                mCustomHintDialog.SetUserFunction(UserModule.this);
                mCustomHintDialog.show();
            }
        });

    }

    //防沉迷界面
    private void showAntiAddictionDialog(){
        // Each call builds a new dialog with this module as its callback target.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AntiAddictionDialog antiAddictionDialog = new AntiAddictionDialog(mContext,UserModule.this);
                antiAddictionDialog.show();
            }
        });
    }

    /**
     * Swaps the login dialog for the register dialog; cancelling registration returns to a fresh
     * login dialog through showRegisterView.
     */
    @Override public void callRegister() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        showRegisterView();
    }

    /**
     * Cancelling clears the field before reopening login, so the verify methods stop routing
     * errors to the closed dialog.
     */
    private void showRegisterView() {
        mRegisterDialog = new RegisterDialog(mContext, this);
        mRegisterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                mRegisterDialog = null;
                showLogin();
            }
        });
        mRegisterDialog.show();
    }

    /**
     * Same shape as verifyUsername: errors go to the register dialog's password field and the
     * login dialog's account field, whichever are open.
     */
    private boolean verifyPassword(String password) {
        boolean pass = true;

        try {
            ParamsValidator.checkPwd(password);
        } catch (IllegalArgumentException e) {
            if (mRegisterDialog != null) {
                mRegisterDialog.setPasswordError(e.getMessage());
            }
            if (mLoginDialog != null) {
                mLoginDialog.setAccountError(e.getMessage());
            }
            pass = false;
        }

        return pass;
    }

    /**
     * type picks where the error goes: "30" the register dialog, "10" the forgot-password dialog,
     * "20" nowhere, anything else the login dialog.
     */
    private boolean verifyCellphone(String cellphone, String type) {
        boolean pass = true;

        try {
            ParamsValidator.checkTelphone(cellphone);
        } catch (IllegalArgumentException e) {
            if (type.equals("30")) {
                if (mRegisterDialog != null) {
                    mRegisterDialog.setAccountError(e.getMessage());
                }
            } else if (type.equals("10")) {
                if (mForgetPasswordDialog != null) {
                    mForgetPasswordDialog.setAccountError(e.getMessage());
                }
            } else if (type.equals("20")){

            }else{
                if (mLoginDialog != null) {
                    mLoginDialog.setAccountError(e.getMessage());
                }
            }
            pass = false;
        }

        return pass;

    }

    /**
     * An empty or null captcha fails, and the error is written to the register dialog.
     */
    private boolean verifyCaptcha(String captcha) {
        boolean valid = true;

        if (TextUtils.isEmpty(captcha)) {
            valid = false;

            String error = mContext.getString(Utils.getStringId(mContext,
                                                                "jy_activity_sms_verify_empty"));

            mRegisterDialog.setCaptchaError(error);
        }
        return valid;
    }

    /**
     * Writes the tip into the progress dialog. On success it starts a 60,000 ms (60 * 1000) resend
     * countdown on the dialog matching type "30" or "10"; other types get no countdown.
     */
    private void notifyCaptchaFetchResult(final boolean success,
                                          final String tips,
                                          final String type) {

        Log.d("moyoisdk", "success : " + success);
        showResult(success, tips, true);

        if (success) {
            if (type.equals("30")) {
                // The send time is recorded straight away; the countdown starts on the main
                // thread.
                mRegisterDialog.setLastSmsCaptchaTime();

                mHandler.post(new Runnable() {
                    @Override public void run() {
                        mRegisterDialog.setCountDown(60 * 1000);
                    }
                });
            } else if (type.equals("10")) {
                mForgetPasswordDialog.setLastSmsCaptchaTime();

                mHandler.post(new Runnable() {
                    @Override public void run() {
                        mForgetPasswordDialog.setCountDown(60 * 1000);
                    }
                });
            }
        }
    }

    private void fetchCaptchaInternal(final String telphone, final String type) {

        if (!verifyCellphone(telphone, type)) {
            return;
        }

        // A null response uses the send-failure text; only code "00" counts as sent.
        mUserRequest.fetchCaptcha(telphone, new ResponseCallback<Void>() {
            @Override public void onCallback(Response<Void> response) {
                boolean success = false;
                String tips = null;

                if (response == null) {
                    success = false;
                    tips = mContext.getString(Utils.getStringId(mContext,
                                                                "jy_activity_sms_send_fail"));
                } else {
                    if ("00".equals(response.getCode())) {
                        success = true;
                        tips = mContext.getString(Utils.getStringId(mContext,
                                                                    "jy_activity_sms_verify_success"));
                    } else {
                        tips = response.getMsg();
                    }
                }

                notifyCaptchaFetchResult(success, tips, type);
            }
        });
    }

    /**
     * Entry point from the dialogs; fetchCaptchaInternal repeats the phone check before sending.
     */
    @Override public void fetchCaptcha(final String telphone, final String type) {
        if (!verifyCellphone(telphone, type)) {
            return;
        }

        fetchCaptchaInternal(telphone, type);
    }

    /**
     * A passed captcha goes straight on to phone registration with mTmpAccount and mTmpPassoword,
     * so registerByCellphone must have set them earlier. A failure shows the tip without
     * auto-close.
     */
    private void notifyCaptchaCheckResult(boolean success, String tips) {
        Log.d("moyoisdk", "success : " + success + " , tips : " + tips);

        if (success) {
            HashMap<String, String> info = new HashMap<>();
            info.put("phone_number", mTmpAccount);
            info.put("password", mTmpPassoword);
            registerByCallphoneInternal(info);
        } else {
            showResult(success, tips, false);
        }
    }

    /**
     * Checks the phone and a non-empty captcha before asking the server; code "00" is success.
     */
    @Override public void checkCaptcha(final String telphone,
                                       final String captcha,
                                       final String type) {

        if (!verifyCellphone(telphone, type) || !verifyCaptcha(captcha)) {
            return;
        }

        mUserRequest.verifyCaptcha(telphone, captcha, new ResponseCallback<Void>() {
            @Override public void onCallback(Response<Void> response) {
                boolean success;
                String tips;
                if (response == null) {
                    success = false;
                    tips = mContext.getString(Utils.getStringId(mContext,
                                                                "jy_activity_sms_verify_failed"));
                } else {
                    success = "00".equals(response.getCode());
                    if (success) {
                        tips = mContext.getString(Utils.getStringId(mContext,
                                                                    "jy_activity_sms_verify_sussess"));
                    } else {
                        tips = response.getMsg();
                    }
                }

                notifyCaptchaCheckResult(success, tips);
            }
        });
    }

    /**
     * On success it closes the register dialog and logs in with the stored temporary credentials,
     * remembered, as a manual login.
     */
    private void notifyRegisterResult(boolean success, String tips) {
        Log.d("moyoisdk", "success : " + success + " , tips : " + tips);
        showResult(success, tips, false);

        if (success) {
            if (mRegisterDialog != null && mRegisterDialog.isShowing()) {
                mRegisterDialog.dismiss();
                mRegisterDialog = null;
            }

            loginInternal(mTmpAccount, mTmpPassoword, true, false);
        }
    }

    /**
     * Closes both the registration and recovery dialogs on success, then logs in with the new
     * password held in mTmpPassoword.
     */
    private void notifyFindPasswordResult(boolean success, String tips) {
        Log.d("moyoisdk", "success : " + success + " , tips : " + tips);
        showResult(success, tips, false);

        if (success) {
            if (mRegisterDialog != null && mRegisterDialog.isShowing()) {
                mRegisterDialog.dismiss();
                mRegisterDialog = null;
            }

            if (mForgetPasswordDialog != null && mForgetPasswordDialog.isShowing()) {
                mForgetPasswordDialog.dismiss();
                mForgetPasswordDialog = null;
            }

            loginInternal(mTmpAccount, mTmpPassoword, true, false);
        }

    }

    /**
     * Rechecks the phone with type "30" and the password, since it is also reached from the
     * captcha check, then registers; code "00" is success.
     */
    private void registerByCallphoneInternal(final HashMap<String, String> info) {

        if (!verifyCellphone(info.get("phone_number"), "30")
          || !verifyPassword(info.get("password"))) {
            return;
        }

        mUserRequest.registerByTelephone(info, new ResponseCallback<User>() {
            @Override public void onCallback(Response<User> response) {
                boolean success;
                String tips ;

                if (response == null) {
                    success = false;
                    tips = mContext.getString(Utils.getStringId(mContext,
                                                                "jy_reg_failed"));

                } else {
                    success = "00".equals(response.getCode());
                    if (success) {
                        tips = mContext.getString(Utils.getStringId(mContext,
                                                                    "jy_reg_success"));
                    } else {
                        tips = response.getMsg();
                    }
                }

                notifyRegisterResult(success, tips);
            }
        });
    }

    /**
     * Only failures are shown; on success the progress dialog stays open for the step the caller's
     * callback starts.
     */
    private void notifyCheckRegisterUserResult(boolean success,
                                               String tips,
                                               String telphone,
                                               String type) {

        if (!success) {
            showResult(success, tips, false);
        }
    }

    /**
     * The caller's callback runs only when a response arrives, and before the failure display;
     * with a null response it is skipped and a failure with no tip is shown.
     */
    private void checkRegisterUser(final String telphone,
                                   final String type,
                                   final ResponseCallback callback) {

        if (!verifyCellphone(telphone, type)) {
            return;
        }

        mUserRequest.checkRegisterUser(telphone, type, new ResponseCallback<Void>() {
            @Override public void onCallback(Response<Void> response) {
                boolean success;
                String tips = null;
                if (response == null) {
                    success = false;
                } else {
                    // tips hold the server message, shown only when the code is not "00".
                    success = "00".equals(response.getCode());
                    tips = response.getMsg();
                    callback.onCallback(response);
                }

                notifyCheckRegisterUserResult(success, tips, telphone, type);
            }
        });
    }

    /**
     * Order: store temporary credentials, validate, show progress, check the number with type
     * "30", and on "00" register; the result then drives notifyRegisterResult and the login that
     * follows.
     */
    @Override public void registerByCellphone(final HashMap<String, String> info) {

        String phonenumber = info.get("phone_number");
        String password = info.get("password");

        // Stored before validation, so they change even when this call returns early.
        mTmpAccount = phonenumber;
        mTmpPassoword = password;

        if (!verifyCellphone(phonenumber, "30") || !verifyPassword(password)) {
            return;
        }

        String title = mContext.getString(Utils.getStringId(mContext,
                                                            "jy_activity_register_by_cellphone"));

        String content = mContext.getString(Utils.getStringId(mContext,
                                                              "jy_activity_register_wait"));

        showProgress(null, title, content);

        checkRegisterUser(phonenumber, "30", new ResponseCallback() {
            @Override public void onCallback(Response response) {
                // Registration goes ahead only on "00"; any other code was already shown by
                // checkRegisterUser's failure path.
                if ("00".equals(response.getCode())) {
                    registerByCallphoneInternal(info);
                }
            }
        });
    }

    /**
     * Unlike phone registration, there is no pre-check; the request goes out directly, and success
     * is the code "SUCCESS" rather than "00".
     */
    @Override public void registerByUsername(final HashMap<String, String> info) {

        String account = info.get("user");
        String password = info.get("password");

        // The login after a successful registration reads these.
        mTmpAccount = account;
        mTmpPassoword = password;

        if (!verifyUsername(account) || !verifyPassword(password)) {
            return;
        }

        String title = mContext.getString(Utils.getStringId(mContext,
                                                            "jy_activity_register_by_username"));

        String content = mContext.getString(Utils.getStringId(mContext,
                                                              "jy_activity_register_wait"));

        showProgress(null, title, content);

        mUserRequest.registerByUserName(info, new ResponseCallback<User>() {
            @Override public void onCallback(Response<User> response) {

                boolean success;
                String tips;

                if (response == null) {
                    success = false;
                    tips = mContext.getString(Utils.getStringId(mContext,
                                                                "jy_reg_failed"));
                } else {
                    success = "SUCCESS".equals(response.getCode());
                    if (success) {
                        tips = mContext.getString(Utils.getStringId(mContext,
                                                                    "jy_reg_success"));
                    } else {
                        tips = response.getMsg();
                    }
                }
                notifyRegisterResult(success, tips);
            }
        });
    }

    @Override public void changePassword(HashMap<String, String> info) {
    }

    /**
     * Recovery chain: check the number with type "10", send the reset on "00", then
     * notifyFindPasswordResult logs in with the new password on success.
     */
    @Override public void forgetPassword(final HashMap<String, String> info) {

        final String phoneNumber = info.get("phone_number");
        final String password = info.get("password");

        mTmpAccount = phoneNumber;
        mTmpPassoword = password;

        if (!verifyCellphone(phoneNumber, "10") || !verifyPassword(password)) {
            return;
        }

        String title = mContext.getString(Utils.getStringId(mContext,
                                                            "jy_login_dialog_forgot"));
        String content = mContext.getString(Utils.getStringId(mContext,
                                                              "jy_forget_find_password"));



        showProgress(null, title, content);

        checkRegisterUser(phoneNumber, "10", new ResponseCallback() {
            @Override public void onCallback(Response response) {
                // The reset request is sent only on "00"; other codes were already shown as a
                // failure.
                if ("00".equals(response.getCode())) {
                    mUserRequest.forgetPassword(info, new ResponseCallback<User>() {
                        @Override public void onCallback(Response<User> response) {
                            boolean success;
                            String tips;

                            if (response == null) {
                                success = false;
                                tips = mContext.getString(Utils.getStringId(mContext,
                                                                            "jy_forget_find_fail"));
                            } else {
                                success = "00".equals(response.getCode());
                                if (success) {
                                    tips = mContext.getString(Utils.getStringId(mContext,
                                                                                "jy_forget_find_success"));
                                } else {
                                    tips = response.getMsg();
                                }
                            }
                            notifyFindPasswordResult(success, tips);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the stored account list; loadLoginUser and autoLogin treat its last entry as the
     * account to use.
     */
    @Override public List<User> loadUsers()
    {
        return UserManager.get(mContext).loadUsers();
    }

    /**
     * Returns null for a null or empty list.
     */
    @Override public User loadLoginUser(){
        List<User> list = loadUsers();
        User  lastUser = null;
        if (list != null && list.size() > 0) {
            lastUser = list.get(list.size() - 1);
        }
        return lastUser;
    }

    @Override public boolean isRememberPassword() {
        return UserManager.get(mContext).isRememberPassword();
    }

    /**
     * Opens the bundled agreement page from the app's assets in a web dialog.
     */
    @Override public void showAgreement() {

        WebViewDialog.Params params = new WebViewDialog.Params();
        params.setTitle(mContext.getString(Utils.getStringId(mContext,
                                                             "jy_title_activity_register")));
        params.setUrl("file:///android_asset/agreement.html");

        WebViewDialog dialog = new WebViewDialog(mContext, params);
        dialog.show();

    }

    /**
     * Kept in a field so phone-check errors of type "10", the captcha countdown and the success
     * cleanup can reach it.
     */
    @Override public void showForgetPassword() {
        mForgetPasswordDialog = new ForgetPasswordDialog(mContext, this);
        mForgetPasswordDialog.show();
    }

    /**
     * Opens the support page in a web dialog whose title comes from resources.
     */
    @Override public void showCustomerService() {
        WebViewDialog.Params params = new WebViewDialog.Params();
        params.setUrl("http://support.example/mobile/sds");
        params.setTitle(mContext.getString(Utils.getStringId(mContext,
                                                             "jy_login_dialog_kf")));
        WebViewDialog dialog = new WebViewDialog(mContext, params);
        dialog.show();
    }

    /**
     * Shows the saved accounts anchored to editText, with this module as the popup's callback
     * target.
     */
    @Override public void showAccountPopup(EditText editText)
    {
        AccountPopup popupMenu = new AccountPopup(mContext, this);
        List<User> userList = loadUsers();
        popupMenu.showPopup(editText, userList);
    }

    /**
     * Fills the fields only while a login dialog is open; otherwise the choice has no effect.
     */
    @Override public void fillUser(User user) {
        Log.d("moyoisdk", "");
        if (mLoginDialog != null) {
            mLoginDialog.setUserNameAndPassword(user.getUsernameDisplay(), user.getPassword());
        }
    }

    /**
     * Removes from storage first, so the login dialog's refresh reads the updated list.
     */
    @Override public void removeUser(User user) {
        Log.d("moyoisdk", "");
        UserManager.get(mContext).removeUser(user);
        if (mLoginDialog != null) {
            mLoginDialog.updateUserNameAndPassword();
        }
    }


    /**
     * Marks the flow as an exchange, so a successful login goes to the exchange listener; the
     * login dialog is always shown and auto-login is not tried.
     */
    @Override public void switchUser() {
        mIndicator = LoginIndicator.EXCHANGE;
        showLogin();
    }

    @Override
    public IUserRequest getUserRequest() {
        return mUserRequest;
    }

    /**
     * Tries the saved account first and shows the dialog only if no request was started.
     */
    @Override public void login() {
        mIndicator = LoginIndicator.LOGIN;

        if (!autoLogin()) {
            showLogin();
        }
    }

    @Override public void exchange() {
        switchUser();
    }

    /**
     * Clears the local session before the listener call. The success reported is only whether a
     * display name existed, so it is given before the server answers; the server logout is sent
     * afterwards.
     */
    @Override public void logout() {

        User user = UserManager.get(mContext).loadCurrentUser();
        String username = null;
        if (user != null) {
            username = user.getUsernameDisplay();
        }
        UserManager.get(mContext).logout();

        if (mOnUserLogoutListener != null) {
            mOnUserLogoutListener.onLogoutComplete(!TextUtils.isEmpty(username), username);
        }

        logout(username);
    }

    /**
     * Replaces any earlier listener; null turns the callback off.
     */
    @Override public void setUserLoginListener(OnUserLoginListener listener) {
        mOnUserLoginListener = listener;
    }

    @Override public void setExchangeAccountListener(OnUserExchangeListener listener) {
        mOnUserExchangeListener = listener;
    }

    @Override public void setLogoutListener(OnUserLogoutListener listener) {
        mOnUserLogoutListener = listener;
    }

    /**
     * 退出
     */
    @Override
    public void exit(final OnExitCallback callback){
        // Built on the main thread; the callback is handed to the dialog unchanged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ExitDialog exitDialog = new ExitDialog(mContext);
                exitDialog.setOnExitCallback(callback);
                exitDialog.show();
            }
        });
    }

    @Override
    public void realNameRegister(final OnRealCallback callback) {
        // Created on the main thread with this module and the caller's callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IdentificationDialog identificationDialog = new IdentificationDialog(mContext, UserModule.this);
                identificationDialog.setOnRealCallback(callback);
                identificationDialog.show();
            }
        });
    }

}
