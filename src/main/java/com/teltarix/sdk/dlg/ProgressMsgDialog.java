/*
 * Shows a top-anchored waiting panel that slides in with a spinner, title and tip, then switches
 * to either a success or a failure state. The title, style title and tips are only stored until
 * show() applies them. show() resets the panel to the loading state. Views are looked up in
 * onCreate, which the Dialog runs on the first show(), so setSuccessMessage and setFailureMessage
 * must be called after show(). Success slides the panel back up and closes the dialog. Failure
 * keeps it open until the confirm button is tapped.
 */
package com.teltarix.sdk.dlg;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltarix.sdk.utils.Utils;

/**
 * 等待登录界面
 * 包括成功跟失败
 * 
 */
public class ProgressMsgDialog extends Dialog implements OnClickListener {

	// 延迟关闭时间和消失间隔时间定义
	private final int SUCCESS_WAITING_TIME = 1000;
	/**
	 * Serves as both the slide animation duration and the tick interval of the auto-dismiss timer.
	 */
	private final int SUCCESS_INTERVAL_TIME = 1000;

	// 定义布局变量
	private TextView mTitleText;
	private RelativeLayout mWaitLogin;
	private ProgressBar mLoadingProgress;
	private ImageView mTrueImage;
	private ImageView mWarningImage;
	private TextView mTipsText;
	private Button mConfirmButton;

	// 平移动画的纵向偏移
	private float animatorValue = -500;

	// 具体内容
	private CharSequence styleTitle;
	/**
	 * When both mTitle and styleTitle are set, show() writes styleTitle last, so it wins.
	 */
	private String mTitle;
	private String mTips;

	public ProgressMsgDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Pins the dialog to the top centre, so the panel's translationY slide starts above the
		// window.
		window.getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources()
				.getDrawable(android.R.color.transparent));
		// With cancelling and outside-touch cancelling both off, the back key does not close the
		// dialog. Only onClick or setSuccessMessage dismisses it.
		setCancelable(false);
	}

	/**
	 * 设置进度条显示标题和提示
	 * 
	 * @param title 标题
	 * @param tips  提示信息
	 */
	public void setProgressContent(String title, String tips) {
		mTitle = title;
		mTips = tips;
	}

	/**
	 * 设置进度条显示标题
	 * 
	 * @param style 标题信息
	 */
	public void setStyleTitle(CharSequence style) {
		styleTitle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayoutId(getContext(),
				"torrarel_dialog_waiting_login"));
		initView();
	}

	/**
	 * 初始化布局view
	 */
	private void initView() {
		mWaitLogin = (RelativeLayout) findViewById(Utils.getId(getContext(),
				"wait_login"));
		mTitleText = (TextView) findViewById(Utils.getId(getContext(),
				"text_title"));
		mLoadingProgress = (ProgressBar) findViewById(Utils.getId(getContext(),
				"pb_loading"));
		mTrueImage = (ImageView) findViewById(Utils.getId(getContext(),
				"ic_true"));
		mWarningImage = (ImageView) findViewById(Utils.getId(getContext(),
				"ic_warning"));
		mTipsText = (TextView) findViewById(Utils.getId(getContext(),
				"text_content"));
		mConfirmButton = (Button) findViewById(Utils.getId(getContext(),
				"btn_failed"));
		mConfirmButton.setOnClickListener(this);
	}

	/**
	 * 显示信息
	 */
	@Override
	public void show() {
		super.show();
		// Slides the panel from -500 px down to its layout position over 1000 ms.
		ObjectAnimator.ofFloat(mWaitLogin,
				"translationY",
				animatorValue,
				0).setDuration(SUCCESS_INTERVAL_TIME).start();
		if (mTitle != null) {
			mTitleText.setText(mTitle);
		}

		if (styleTitle != null) {
			mTitleText.setText(styleTitle);
		}

		if (mTips != null) {
			mTipsText.setText(mTips);
		}

		// Forces the loading state on every show, so a reused dialog does not keep the previous
		// success or failure icons.
		mLoadingProgress.setVisibility(View.VISIBLE);
		mTrueImage.setVisibility(View.GONE);
		mWarningImage.setVisibility(View.GONE);
		mConfirmButton.setVisibility(View.GONE);
	}

	/**
	 * 确认退出操作
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * 设置成功显示信息
	 * 
	 * @param tips		 提示信息
	 * @param autoDismiss 是否延迟关闭
	 */
	public void setSuccessMessage(String tips, boolean autoDismiss) {
		mLoadingProgress.setVisibility(View.GONE);
		mTrueImage.setVisibility(View.VISIBLE);
		mWarningImage.setVisibility(View.GONE);
		mTipsText.setText(tips);
		mConfirmButton.setVisibility(View.GONE);
		// Reverses the entry slide, from 0 back up to -500 px, while the success icon is visible.
		ObjectAnimator.ofFloat(mWaitLogin,
				"translationY",
				0,
				animatorValue).setDuration(SUCCESS_INTERVAL_TIME).start();
		if (autoDismiss) {
			// Total and interval are both 1000 ms, so onFinish fires once after about one second
			// and onTick does nothing useful.
			new CountDownTimer(SUCCESS_WAITING_TIME, SUCCESS_INTERVAL_TIME) {
				@Override
				public void onTick(long remain) {

				}

				@Override
				public void onFinish() {
					// Skips the dismiss if the dialog was already closed during the delay.
					if (isShowing()) {
						dismiss();
					}
				}
			}.start();
		} else {
			// Without autoDismiss, the dialog closes at once instead of waiting for the slide-up.
			dismiss();
		}
	}

	/**
	 * 显示失败信息
	 * 
	 * @param tips  提示信息
	 */
	public void setFailureMessage(String tips) {
		mLoadingProgress.setVisibility(View.GONE);
		mTrueImage.setVisibility(View.GONE);
		mWarningImage.setVisibility(View.VISIBLE);
		mTipsText.setText(tips);
		// The confirm button is visible only in this state, and its click dismisses through
		// onClick.
		mConfirmButton.setVisibility(View.VISIBLE);
	}
}
