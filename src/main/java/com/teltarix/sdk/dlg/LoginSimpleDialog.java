/*
 * Shows a title-less login sheet anchored to the bottom of the screen, offering WeChat and QQ
 * sign-in behind a terms checkbox. Each login button first requires the checkbox to be ticked.
 * Credentials are then requested through that service's singleton helper. The user name and
 * password from a successful response are handed to the IUserFunction given to the constructor.
 * Toasts and the shake animation go through a main-looper handler, so they run on the UI thread
 * whichever thread delivers a login response.
 */
package com.teltarix.sdk.dlg;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.listener.ActivityCallbackAdapter;
import com.teltarix.sdk.loginassit.QQLogin;
import com.teltarix.sdk.loginassit.WexinLogin;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.Utils;

public class LoginSimpleDialog extends Dialog implements View.OnClickListener {

    private ImageView mWechatLogin, mQQLogin;

    private CheckBox agree;
    private LinearLayout ll;
    private TextView policy_click, user_click, text_click;
    /**
     * Bound to the context's main looper, so every posted toast and animation runs on the UI
     * thread even when a login callback arrives on another thread.
     */
    private Handler mHandler;
    private CustomHintDialog mCustomHint;

    private Activity mActivity;


    /**
     * Receives the final doLogin call after either login succeeds; set once in the constructor.
     */
    private IUserFunction mUserFunction;

    public LoginSimpleDialog(Context context, IUserFunction userFunction) {
        super(context, Utils.getStyleId(context, "jy_transparent_dialog"));

        mUserFunction = userFunction;
        // The cast means the dialog must be built from an Activity; any other Context throws
        // ClassCastException here. QQ login's createApi later receives this Activity.
        mActivity = (Activity) context;
        mHandler = new Handler(context.getMainLooper());
        mCustomHint = new CustomHintDialog(context);

        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // requestFeature must run before content is set, which onCreate does later; calling it
        // afterwards makes Android throw.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setWindowAnimations(android.R.style.Animation_Toast);
        window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_simple_login"));
        initView();

        // Registers an SDK activity callback whose only override logs onPause; every other event
        // keeps the adapter's behaviour.
        TeltarixSdk.setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                Log.d("moyoisdk", "onPause");
            }
        });
    }

    /**
     * Left empty so the back key never dismisses the dialog; with
     * setCanceledOnTouchOutside(false), only code can close it.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView() {

        mWechatLogin = (ImageView) findViewById(Utils.getId(getContext(), "torrarel_login_wx"));
        mQQLogin = (ImageView) findViewById(Utils.getId(getContext(), "torrarel_login_qq"));
        agree = (CheckBox) findViewById(Utils.getId(getContext(), "torrarel_agree_check"));
        policy_click = (TextView) findViewById(Utils.getId(getContext(), "torrarel_policy_click"));
        user_click = (TextView) findViewById(Utils.getId(getContext(), "torrarel_user_click"));
        text_click = (TextView) findViewById(Utils.getId(getContext(), "torrarel_text_click"));
        ll = (LinearLayout) findViewById(Utils.getId(getContext(), "torrarel_ll"));

        mWechatLogin.setOnClickListener(this);
        mQQLogin.setOnClickListener(this);
        policy_click.setOnClickListener(this);
        user_click.setOnClickListener(this);
        text_click.setOnClickListener(this);
    }

    public void setUserNameAndPassword(String userName, String password) {

    }

    public void setAccountError(String error) {
    }


    @Override
    public void onClick(View v) {
        // View ids are resolved by name through Utils on every click and compared with the clicked
        // view's id.
        if (v.getId() == Utils.getId(getContext(), "torrarel_login_wx")) {
            // Without agreement the login is refused: a short toast names the requirement and the
            // row shakes.
            if (!agree.isChecked()) {//未选中时
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), Utils.getStringId(getContext(), "torrarel_agree_policy"), Toast.LENGTH_SHORT).show();
                        playAnim();//上下震动
                    }
                });
            } else {
                // The API is created on every click, before the install check; when WeChat is not
                // installed the click has no visible effect.
                WexinLogin.getInstance().createApi(getContext());
                if (WexinLogin.getInstance().IsWechatInstalled()) {
                    WexinLogin.getInstance().requestLogin();
                    WexinLogin.getInstance().setCallback(new ResponseCallback() {
                        @Override
                        public void onCallback(Response response) {
                            // SUCCESS carries a User whose name and password go straight to
                            // doLogin. Code 02 ends silently, and any other code shows the failure
                            // toast.
                            if ("SUCCESS".equals(response.getCode())) {
                                User loginUser = (User) response.getObj();
                                mUserFunction.doLogin(loginUser.getUsername(),loginUser.getPassword(),true);
                            } else if ("02".equals(response.getCode())) {

                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), Utils.getStringId(getContext(), "jy_login_wexin_login_fail"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else if (v.getId() == Utils.getId(getContext(), "torrarel_login_qq")) {
            // QQ checks agreement first, then whether the QQ package is installed, and only then
            // starts the login.
            if (!agree.isChecked()) {//未选中时
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), Utils.getStringId(getContext(), "torrarel_agree_policy"), Toast.LENGTH_SHORT).show();
                        playAnim();//上下震动
                    }
                });
            } else if (!Utils.isInstalled(getContext(), "com.tencent.mobileqq")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "QQ未安装，请先安装QQ", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                QQLogin.getInstance().createApi(mActivity);
                // The callback is registered before login() starts the flow, so it is already in
                // place when a response comes back.
                QQLogin.getInstance().setCallback(new ResponseCallback() {
                    @Override
                    public void onCallback(Response response) {
                        if ("SUCCESS".equals(response.getCode())) {
                            User loginUser = (User) response.getObj();
                            mUserFunction.doLogin(loginUser.getUsername(),loginUser.getPassword(),true);

                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), Utils.getStringId(getContext(), "jy_login_qq_login_fail"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                QQLogin.getInstance().login();
            }
        } else if (v.getId() == Utils.getId(getContext(), "torrarel_policy_click")) {
            PolicyWebView.initCommon(getContext(), true);
        } else if (v.getId() == Utils.getId(getContext(), "torrarel_user_click")) {
            PolicyWebView.initCommon(getContext(), false);
        } else if (v.getId() == Utils.getId(getContext(), "torrarel_text_click")) {
            // Tapping the agreement text toggles the checkbox, so the label acts as part of the
            // box.
            agree.setChecked(!agree.isChecked());
        }
    }

    public void updateUserNameAndPassword(){
    }

    //动画,看起来像抖动
    private void playAnim() {
        // Moves ll down 8 px and back twice within 300 ms, giving a vertical shake.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll, "translationY", 0f, 8f, 0f, 8f, 0f);
        animator.setDuration(300);
        animator.start();
    }
}
