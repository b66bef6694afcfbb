/*
 * Shows the account login form and routes every login path into IUserFunction.doLogin with a
 * username, a password and a remember flag. The paths are typed credentials and the WexinLogin,
 * QQLogin and VisitorLogin helpers. The isShowLoginPage meta-data flag, read in the constructor,
 * decides in onCreate whether the form is built or a visitor account is fetched and logged in at
 * once. When the form is built, updateData prefills it from the last cached user and sets the
 * chooser and third-party buttons from further meta-data flags. Public setters let outside code
 * push errors and values into the fields afterwards.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.loginassit.QQLogin;
import com.teltarix.sdk.loginassit.VisitorLogin;
import com.teltarix.sdk.loginassit.WexinLogin;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.sdk.widget.ClearTextWatcher;

import java.util.List;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener{

	private TextView mForgotText;
	private ImageView mLoginButton;
	private ImageView mRegisterButton;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private CheckBox mRememberCheck;
	private ImageButton mClearAccountIC;
	private ImageButton mClearPasswordIC;
	private ImageButton mAccountChooseButton;
	private LinearLayout mAccountLinear;
	private IUserFunction mUserFunction;
	private Handler mHandler;
	private TextView tv_kf;
	private Activity mActivity;
	private ImageButton mWxLoginButton;
	private ImageButton mQQLoginButton;
	private ImageButton mVisitorLoginButton;
	private boolean isShowLoginPage;

	/**
	 * The context must be an Activity because of the cast. The Handler uses the main looper so
	 * that posted toasts and cancels run on the UI thread.
	 */
	public LoginDialog(Context context, IUserFunction userFunction) {
		super(context);
		this.mUserFunction = userFunction;
		this.mActivity = (Activity)context;
		this.mHandler = new Handler(context.getMainLooper());
		
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
		String isShowLoginPageStr = Utils.getMetaData(getContext(), "isShowLoginPage");
		// An absent meta-data entry means true. Any other value goes through Boolean.parseBoolean,
		// so anything but "true" (case-insensitive) turns the form off.
		isShowLoginPage = isShowLoginPageStr == null ? true : Boolean.parseBoolean(isShowLoginPageStr);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// With the form off, no content view is set and initView never runs. The view fields then
		// stay null, so the error and value setters and updateUserNameAndPassword must not be
		// called.
		if(isShowLoginPage) {
			setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_login"));

			initView();
			initData();
			updateWindow();
		} else {
			VisitorLogin.fetchUserInfo(getContext(), 
					new ResponseCallback() {

						@Override
						public void onCallback(Response response) {
							// Only the code "SUCCESS" logs in. Remember is passed as true because
							// no checkbox exists on this path.
							String status = response.getCode();
							if ("SUCCESS".equals(status)) {
								User user = (User)response.getObj();
								
								mUserFunction.doLogin(user.getUsername(), 
										user.getPassword(), 
										true);
							} else {
								// No page to retry on: the failure is shown and the dialog cancelled.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getContext(), 
												Utils.getStringId(getContext(), "jy_login_visitor_fail"), Toast.LENGTH_SHORT).show();
										cancel();
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Sets both dimensions from the screen size: 65% by 80% in landscape and 85% by 65% otherwise.
	 * For example, a 1080x1920 portrait screen gives 918x1248 pixels.
	 */
	private void updateWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams wAttrs = window.getAttributes();

		int orientation = getContext().getResources().getConfiguration().orientation;
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			wAttrs.width = (int)(dm.widthPixels * 0.65f);
			wAttrs.height = (int)(dm.heightPixels * 0.8f);
		} else {
			wAttrs.width = (int)(dm.widthPixels * 0.85f);
			wAttrs.height = (int)(dm.heightPixels * 0.65f);
		}

		window.setAttributes(wAttrs);
	}

	/**
	 * Each clear button is tied to its field through a ClearTextWatcher. Every clickable view
	 * shares this dialog's onClick.
	 */
	private void initView(){
		mForgotText = (TextView)findViewById(Utils.getId(
				getContext(), "text_forgot"));

		mLoginButton = (ImageView)findViewById(Utils.getId(
				getContext(), "btn_login"));
		mRegisterButton = (ImageView)findViewById(Utils.getId(
				getContext(), "btn_register"));

		mAccountEdit = (EditText)findViewById(Utils.getId(getContext(), "edit_account"));
		mPasswordEdit = (EditText)findViewById(Utils.getId(getContext(), "edit_password"));

		mRememberCheck = (CheckBox)findViewById(Utils.getId(getContext(), "check_remember"));
		mClearAccountIC = (ImageButton)findViewById(Utils.getId(getContext(), "clear_edit_account"));
		mClearPasswordIC = (ImageButton)findViewById(Utils.getId(getContext(), "clear_edit_password"));
		mAccountChooseButton = (ImageButton)findViewById(Utils.getId(getContext(), "button_account_more"));
		mAccountLinear = (LinearLayout)findViewById(Utils.getId(getContext(), "linear_account"));
		tv_kf = (TextView) findViewById(Utils.getId(getContext(), "tv_kf"));
		mWxLoginButton = (ImageButton) findViewById(Utils.getId(getContext(), "jy_login_wx"));
		mQQLoginButton = (ImageButton) findViewById(Utils.getId(getContext(), "jy_login_qq"));
		mVisitorLoginButton = (ImageButton) findViewById(Utils.getId(getContext(), "jy_login_visitor"));

		mAccountChooseButton.setOnClickListener(this);
		mForgotText.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);

		mClearAccountIC.setOnClickListener(this);
		mClearPasswordIC.setOnClickListener(this);
		mAccountEdit.addTextChangedListener(new ClearTextWatcher(mClearAccountIC));
		mPasswordEdit.addTextChangedListener(new ClearTextWatcher(mClearPasswordIC));

		tv_kf.setOnClickListener(this);
		mWxLoginButton.setOnClickListener(this);
		mQQLoginButton.setOnClickListener(this);
		mVisitorLoginButton.setOnClickListener(this);
	}

	private void initData(){
		updateData();
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked ID with one resolved by name on the spot, and the first
		// match wins.
		if (v.getId() == Utils.getId(
				getContext(), "btn_login")) {
			if (mUserFunction != null) {
				// The account and password are trimmed before doLogin. A null mUserFunction makes
				// these buttons do nothing.
				mUserFunction.doLogin(
						mAccountEdit.getText().toString().trim(),
						mPasswordEdit.getText().toString().trim(),
						mRememberCheck.isChecked());
			}
		} else if (v.getId() == Utils.getId(
				getContext(), "btn_register")) {
			if (mUserFunction != null) {
				mUserFunction.callRegister();
			}
		} else if (v.getId() == Utils.getId(
				getContext(), "text_forgot")) {
			if (mUserFunction != null) {
				mUserFunction.showForgetPassword();
			}
		} else if (v.getId() == Utils.getId(
				getContext(), "clear_edit_account")) {
			mAccountEdit.setText("");
			mAccountEdit.requestFocus();
			mAccountEdit.setError(null);
		} else if (v.getId() == Utils.getId(
				getContext(), "clear_edit_password")) {
			mPasswordEdit.setText("");
			mPasswordEdit.requestFocus();
			mPasswordEdit.setError(null);
		} else if (v.getId() == Utils.getId(
				getContext(), "button_account_more")) {
			if (mUserFunction != null) {
				mUserFunction.showAccountPopup(mAccountEdit);
			}
		} else if (v.getId() == Utils.getId(
				getContext(), "tv_kf")) {
			if (mUserFunction != null) {
				mUserFunction.showCustomerService();
			}
		} else if (v.getId() == Utils.getId(
				getContext(), "jy_login_wx")) {
			try{
				// createApi must run before IsWechatInstalled and requestLogin. When the app is
				// not installed, the method returns before any callback is set.
				WexinLogin.getInstance().createApi(getContext());
				if (!WexinLogin.getInstance().IsWechatInstalled()) {
					return;
				}
				WexinLogin.getInstance().requestLogin();
			}catch(Exception e){
				// Exceptions are only logged, and execution then falls through to register the
				// callback anyway.
				Log.e("moyoisdk", "the err is " + e.toString());
			}
			// The callback is registered after requestLogin has been issued. The checkbox state is
			// read when the result arrives, not when the button was tapped.
			WexinLogin.getInstance().setCallback(new ResponseCallback() {
				
				@Override
				public void onCallback(Response response) {
					if ("SUCCESS".equals(response.getCode())) {
						User user = (User)response.getObj();
						mUserFunction.doLogin(user.getUsername(), 
								user.getPassword(), mRememberCheck.isChecked());
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getContext(), 
										Utils.getStringId(getContext(), "jy_login_wexin_login_fail"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		
		} else if (v.getId() == Utils.getId(
				getContext(), "jy_login_visitor")) {
			// Same visitor fetch as in onCreate, but the user's checkbox supplies the remember
			// flag, and a failure only toasts without cancelling.
			VisitorLogin.fetchUserInfo(getContext(), 
					new ResponseCallback() {

						@Override
						public void onCallback(Response response) {
							String status = response.getCode();
							if ("SUCCESS".equals(status)) {
								User user = (User)response.getObj();
								
								mUserFunction.doLogin(user.getUsername(), 
										user.getPassword(), 
										mRememberCheck.isChecked());
							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getContext(), 
												Utils.getStringId(getContext(), "jy_login_visitor_fail"), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
		} else if (v.getId() == Utils.getId(
				getContext(), "jy_login_qq")) {
			// The QQ package is checked first. When it is missing, a fixed message is toasted and
			// no login starts.
			boolean isQQInstalled = Utils.isInstalled(getContext(), "com.tencent.mobileqq");
			if (!isQQInstalled) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getContext(), 
								"QQ未安装，请先安装QQ", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			QQLogin.getInstance().createApi(mActivity);
			// The callback is set before login() so that it is in place whenever the result comes
			// back.
			QQLogin.getInstance().setCallback(new ResponseCallback() {				
				@Override
				public void onCallback(Response response) {
					if ("SUCCESS".equals(response.getCode())) {
						User user = (User)response.getObj();
						mUserFunction.doLogin(user.getUsername(), 
								user.getPassword(), mRememberCheck.isChecked());
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getContext(), 
										Utils.getStringId(getContext(), "jy_login_qq_login_fail"), Toast.LENGTH_SHORT).show();
							}
						});			
					}
				}
			});
			QQLogin.getInstance().login();		
		}
	}

	/**
	 * Left empty so that back never dismisses the login dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Shows the error on the account field and moves focus there; the form views must exist.
	 */
	public void setAccountError(String error) {
		mAccountEdit.setError(error);
		mAccountEdit.requestFocus();
	}

	public void setPasswordError(String error) {
		mPasswordEdit.setError(error);
		mPasswordEdit.requestFocus();
	}

	/**
	 * Overwrites both fields without changing the remember checkbox.
	 */
	public void setUserNameAndPassword(String username, String pwd) {
		mAccountEdit.setText(username);
		mPasswordEdit.setText(pwd);
	}

	/**
	 * The last element of loadUsers is treated as the most recent user. With users [a, b], b
	 * prefills the fields, but only if both its display name and password are non-empty.
	 */
	private void updateData() {
		List<User> users = mUserFunction.loadUsers();
		User cacheUser = null;
		if (users != null && users.size() > 0) {
			cacheUser = users.get(users.size() - 1);
		}
		if (cacheUser != null 
				&& !TextUtils.isEmpty(cacheUser.getUsernameDisplay())
				&& !TextUtils.isEmpty(cacheUser.getPassword())) {
			mAccountEdit.setText(cacheUser.getUsernameDisplay());
			mPasswordEdit.setText(cacheUser.getPassword());
			mRememberCheck.setChecked(mUserFunction.isRememberPassword());
		}
		
		// The account chooser appears only when two or more users are cached, so one cached user
		// hides it.
		if (users != null && users.size() > 1) {
			mAccountChooseButton.setVisibility(View.VISIBLE);
		} else {
			mAccountChooseButton.setVisibility(View.GONE);
		}
		
		// wx_show
		String wxShow = Utils.getMetaData(getContext(), "wx_show");
		// The WeChat and QQ buttons stay visible unless their flag is present and not "true". An
		// absent flag shows them.
		if (wxShow != null && !Boolean.parseBoolean(wxShow)) {
			mWxLoginButton.setVisibility(View.GONE);
		} else {
			mWxLoginButton.setVisibility(View.VISIBLE);
		}
		// qq_show
		String qqShow = Utils.getMetaData(getContext(), "qq_show");
		if (qqShow != null && !Boolean.parseBoolean(qqShow)) {
			mQQLoginButton.setVisibility(View.GONE);
		} else {
			mQQLoginButton.setVisibility(View.VISIBLE);
		}
		// visitor_show
		String visitorShow = Utils.getMetaData(getContext(), "visitor_show");
		// The visitor button works the other way round: it is hidden unless visitor_show is
		// present and parses as "true".
		if (visitorShow != null && Boolean.parseBoolean(visitorShow)) {
			mVisitorLoginButton.setVisibility(View.VISIBLE);
		} else {
			mVisitorLoginButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-runs updateData, which also resets the button visibility from the meta-data; the form
	 * views must exist.
	 */
	public void updateUserNameAndPassword() {
		updateData();
	}
}
