/*
 * Collects a real name and an identification number and submits them through the IUserFunction's
 * user request object. It calls reallyNameCertification when a logged-in user is loaded and
 * reallyName otherwise. Both callbacks reduce the response to a success flag, a tip text and an
 * age, then hand them to notifyIdentiResult, which stores the age and posts the UI reaction to the
 * main-thread Handler. The constructor needs an Activity as its context, because it casts to one
 * and uses it for the Handler, the toasts and the hint dialog. Back presses never dismiss the
 * dialog; they show the prepared CustomHintDialog instead.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.listener.OnRealCallback;
import com.teltarix.sdk.listener.OnUserInfoUpdateListener;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.NoMultiClick;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.sdk.widget.ClearTextWatcher;

import java.util.HashMap;

public class IdentificationDialog extends Dialog implements android.view.View.OnClickListener {

	private EditText mNameInput;
	private ImageButton mNameClear;
	private EditText mIdentificationInput;
	private ImageButton mIdentificationClear;
	private Button mCloseButton;
	private Button mSubmitButton;
	/**
	 * Supplies the logged-in user and the request object that submit uses, and is passed on to the
	 * follow-up dialogs.
	 */
	private IUserFunction mUserFunction;
	private Activity mActivity;
	/**
	 * Called only after a successful verification, on the main thread; it may stay null, in which
	 * case success just closes the dialog.
	 */
	private OnRealCallback mOnRealCallback;
	public void setOnRealCallback(OnRealCallback mOnRealCallback) {
		this.mOnRealCallback = mOnRealCallback;
	}
	/**
	 * Bound to the activity's main looper, so anything posted here runs on the UI thread whichever
	 * thread the request callback arrives on.
	 */
	private Handler mHandler;
	/**
	 * Created once and reused on every back press, so repeated presses reconfigure and reshow the
	 * same instance.
	 */
	private CustomHintDialog mCustomHintDialog;


	/**
	 * A context that is not an Activity makes the cast throw ClassCastException. The window
	 * feature is requested here, before onCreate calls setContentView, because requestFeature must
	 * come before content is added.
	 */
	public IdentificationDialog(Context context, IUserFunction userFunction) {
		super(context);
		this.mUserFunction = userFunction;
		this.mActivity = (Activity)context;
		this.mHandler = new Handler(mActivity.getMainLooper());
		this.mCustomHintDialog = new CustomHintDialog(mActivity);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout and all view IDs are resolved by name through Utils, so these resource names
		// must exist in the packaged app.
		setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_identification"));
		
		initView();
		initData();
		// Runs after the content is set, so the computed width applies to the inflated layout.
		updateWindow();
	}

	/**
	 * Only the width changes; the height keeps the window's current value. It is 65% of the screen
	 * width in landscape and 85% otherwise, so a 1920-pixel-wide landscape screen gives (int)(1920
	 * * 0.65f) = 1248 pixels.
	 */
	public void updateWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams wAttrs = window.getAttributes();
		
		int orientation = getContext().getResources().getConfiguration().orientation;
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			wAttrs.width = (int)(dm.widthPixels * 0.65f);
		} else {
			wAttrs.width = (int)(dm.widthPixels * 0.85);
		}
		
		window.setAttributes(wAttrs);
	}

	private void initView(){
		mNameInput = (EditText)findViewById(Utils.getId(getContext(), "id_name_input"));
		mNameClear = (ImageButton)findViewById(Utils.getId(getContext(), "clear_name"));
		mIdentificationInput = (EditText)findViewById(Utils.getId(getContext(), "id_card_input"));
		mIdentificationClear = (ImageButton)findViewById(Utils.getId(getContext(), "clear_id_card"));
		mCloseButton = (Button)findViewById(Utils.getId(getContext(), "id_close"));
		mSubmitButton = (Button)findViewById(Utils.getId(getContext(), "id_reallyName"));
		mNameClear.setOnClickListener(this);
		mIdentificationClear.setOnClickListener(this);
		mNameInput.addTextChangedListener(new ClearTextWatcher(mNameClear));
		mIdentificationInput.addTextChangedListener(new ClearTextWatcher(mIdentificationClear));
		mCloseButton.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);

		// Enter submits only on ACTION_UP and that event is consumed. The matching ACTION_DOWN and
		// every other key return false, so normal key handling still applies to them.
		mIdentificationInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					submit();
				} else {
					result = false;
				}
				return result;
			}
		});
	}
	private void initData(){
		
	}
	@Override
	public void onClick(View v) {
		int clearNameId = Utils.getId(getContext(), "clear_name");
		int clearIdCardId = Utils.getId(getContext(), "clear_id_card");
		int closeId = Utils.getId(getContext(), "id_close");
		int reallyNameId = Utils.getId(getContext(), "id_reallyName");
		int viewId = v.getId();
		// Every action, the clear buttons included, runs only when NoMultiClick.isFastClick()
		// returns true; otherwise the click is dropped.
		if (NoMultiClick.isFastClick()) {
			if(viewId == clearNameId){
				mNameInput.setText("");
				mNameInput.requestFocus();
				mNameInput.setError(null);
			}else if(viewId == clearIdCardId){
				mIdentificationInput.setText("");
				mIdentificationInput.requestFocus();
				mIdentificationInput.setError(null);
			}else if (viewId == closeId) {
				// The order here is cancel the dialog, log out through TeltarixSdk, finish the
				// host activity, then end the process with System.exit.
				cancel();
				TeltarixSdk.logout(mActivity);
				mActivity.finish();
				System.exit(0);
			} else if (viewId == reallyNameId) {
				submit();
			}
		}

		
	}
	/**
	 * Both fields must be non-empty, otherwise a toast is shown and nothing is sent. The text is
	 * sent exactly as typed, without trimming.
	 */
	void submit(){
		String realname = mNameInput.getText().toString();
		String identification = mIdentificationInput.getText().toString();
		if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(identification)) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, Utils.getStringId(getContext(),"jy_real_user_info_less"), Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		boolean bLogin = false;
		HashMap<String, String> params = new HashMap<String, String>();
		// The user and sid keys are added only when a login user is loaded, and bLogin records
		// this so that the matching request is chosen below.
		if ( mUserFunction.loadLoginUser() != null) {
			params.put("user", mUserFunction.loadLoginUser().getUsername());
			params.put("sid", mUserFunction.loadLoginUser().getUserKey());
			bLogin = true;
		} 

		params.put("identification", identification);
		params.put("real_name", realname);


		if (bLogin) {
			mUserFunction.getUserRequest().reallyNameCertification(params, new ResponseCallback<User>() {

				@Override
				public void onCallback(Response<User> response) {
					String tips = "";
					int age = 0;
					boolean success = false;
					if (response == null) {
						success = false;
						tips = mActivity.getString(Utils.getStringId(getContext(), "jy_real_user_info_fail"));
					} else {
						// Only the response code string "00" counts as success. On success the age
						// comes from the returned User; on failure the server message becomes the
						// tip and the age stays 0.
						success = "00".equals(response.getCode());
						if (success) {
							tips = mActivity.getString(Utils.getStringId(getContext(), "jy_real_user_info_success"));
							User user = response.getObj();
							age = user.getAge();
						} else {
							tips = response.getMsg();
						}
					}
					notifyIdentiResult(success, tips, age);
				}
				
			});
		} else {
			mUserFunction.getUserRequest().reallyName(params, new ResponseCallback<User>() {

				@Override
				public void onCallback(Response<User> response) {
					String tips = "";
					int age = 0;
					boolean success = false;
					if (response == null) {
						success = false;
						tips = mActivity.getString(Utils.getStringId(getContext(), "jy_real_user_info_fail"));
					} else {
						success = "00".equals(response.getCode());
						if (success) {
							tips = mActivity.getString(Utils.getStringId(getContext(), "jy_real_user_info_success"));
							User user = response.getObj();
							age = user.getAge();
						} else {
							tips = response.getMsg();
						}
					}
					notifyIdentiResult(success, tips, age);
				}
				
			});
		}
		

	}
	/**
	 * The age is saved under "age" before anything else, even on failure, when it is 0. On success
	 * the callback fires before the dialog is cancelled. An age under 18, for example 17 or the
	 * default 0, also opens AntiAddictionDialog. The tip toast appears in every case.
	 */
	private void notifyIdentiResult(final boolean success, final String tips, final int age) {
		Log.d("moyoisdk", "success : " + success + " , tips : " + tips + " , age : " + age);
		Utils.putInt(mActivity, "age", age);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (success) {
					if (mOnRealCallback != null) {
						mOnRealCallback.onRealSuc();
					}
					IdentificationDialog.this.cancel();
					Utils.putInt(IdentificationDialog.this.getContext(), "age", age);
					if (age < 18) {
						showAntiAddictionDialog();
					}

				}
				Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	/**
	 * The title is a string resource resolved by name, and the registered update listener does
	 * nothing.
	 */
	private void showAttachCellphone() {
		int titleId = Utils.getStringId(mActivity, "torrarel_dialog_attach_cellphone");
		AttachCellphoneDialog dlg = new AttachCellphoneDialog(mActivity, mUserFunction, titleId);
		dlg.setUpdateListener(new OnUserInfoUpdateListener() {
			
			@Override
			public void update() {
				
			}
		});
		dlg.show();
	}

	private void showAntiAddictionDialog() {
		AntiAddictionDialog dlg = new AntiAddictionDialog(mActivity, mUserFunction);
		dlg.show();
	}
	/**
	 * Only a user whose type equals "20", ignoring case, can see VisitorConfirmDialog. It is shown
	 * when the stored "visitor_notice_no_show" value is empty or parses to 0; any other integer
	 * suppresses it. loadLoginUser must return a user here.
	 */
	private void showVisitorNoticeDialog() {
		User userInfo = mUserFunction.loadLoginUser();
		if (userInfo.getUserType().equalsIgnoreCase("20")) {
			String value = Utils.getLocation(mActivity, "visitor_notice_no_show");
			boolean showNotice = false;
			if (TextUtils.isEmpty(value)) {
				showNotice = true;
			} else {
				int result = Integer.parseInt(value);
				if (result == 0) {
					showNotice = true;
				} else {
					showNotice = false;
				}
			}
			if (showNotice) {
				VisitorConfirmDialog dlg = new VisitorConfirmDialog(mActivity, mUserFunction);
				dlg.show();
			} 
		}
	}

	@Override
	public void onBackPressed() {
		// Back shows the warm-prompt hint rather than cancelling, so the only way out is a
		// successful submit or the close button.
		createDialog();
	}

	private void createDialog(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Both strings are read when the hint is shown, not when the dialog is built.
				final String warmPrompt = mActivity.getResources().getString(Utils.getStringId(IdentificationDialog.this.getContext(), "jy_warm_prompt"));
				final String notice = mActivity.getResources().getString(Utils.getStringId(IdentificationDialog.this.getContext(), "jy_real_user_info_notice"));
				
				mCustomHintDialog.setCustomContent(warmPrompt, notice);
				mCustomHintDialog.setSingleBtn(true, false);
				mCustomHintDialog.show();
			}
		});
	}
}
