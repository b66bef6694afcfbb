/*
 * Shows an order's product name and price, lets the user pick one payment method from a
 * single-choice list, and on the pay button hands the chosen IPay and the order's PayParams to an
 * OnConfirmPayListener. Before handing off, the pay click runs install checks for the payment
 * types that need another app, then applies age-based caps read through Utils. After confirming,
 * the dialog locks itself and posts a 10-second runnable that may restore cancelability.
 * Dismissing the dialog removes that runnable.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.pay.IPay;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 订单详情页
 */

public class OrderDetailDialog extends Dialog implements
		View.OnClickListener, DialogInterface.OnDismissListener,
		AdapterView.OnItemClickListener {

	public interface OnConfirmPayListener {
		/**
		 * 当点击支付时产生的回调
		 * @param pay 当前选择的支付方式
		 * @param payParams 关于订单的支付参数
		 */
		void onConfirmPay(IPay pay, PayParams payParams);
	}

	/**
	 * Package name of the separate payment plug-in app; Utils.getSign on it returns an empty value
	 * when the plug-in is absent.
	 */
	private static final String WXPAY_PLUGIN_PKGNAME = "com.teltarix.wxpay";
	/**
	 * Expected signature, compared case-insensitively with the installed plug-in's signature in
	 * checkWechatPay.
	 */
	private static final String PLUGIN_MD5 = "afd361020737c27e3805141b720e41ec";

	private ListView mListView;
	private PayAdapter mPayAdapter;
	private TextView mProductName;
	private TextView mPayAmount;
	private TextView mPayAmountTip;

	private View mProgressBar;

	private Handler mHandler;

	private IPay mDefaultPay;
	private List<IPay> mPayList;
	private IPay mPay;
	private PayParams mPayParams;
	private OnConfirmPayListener mOnConfirmPayListener;

	private Activity mActivity;

	private CustomHintDialog mCustomHintDialog;

	/**
	 * Last window-focus state; the cancel-restoring runnable acts only while this is true.
	 */
	private boolean mHasFocus;

	public OrderDetailDialog(Context context, PayParams payParams,
			IPay defaultPay, List<IPay> payList, int theme) {
		super(context, theme);

		// The cast requires an Activity as context; the hint dialog is built from it too.
		mActivity = (Activity) context;
		mPayParams = payParams;
		mDefaultPay = defaultPay;
		// mPay starts at the default so the pay button works without any list tap; onItemClick
		// replaces it.
		mPay = mDefaultPay;
		mPayList = payList;
		mCustomHintDialog = new CustomHintDialog(mActivity);

		setCanceledOnTouchOutside(false);
		// Handler() binds to the looper of the constructing thread, so the dialog must be built on
		// a thread with a looper, normally the UI thread.
		mHandler = new Handler();
		// Listening to its own dismissal lets onDismiss drop a pending cancel-timeout runnable.
		setOnDismissListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Utils.getLayoutId(getContext(), "jy_dialog_orderdetail"));

		initView();
		// initData fills the views found by initView, so this order is required.
		initData();
	}

	private void initView() {
		mProgressBar = findViewById(Utils.getId(getContext(), "progressbar"));
		// Hidden until a payment is confirmed.
		mProgressBar.setVisibility(View.GONE);


		mListView = (ListView) findViewById(Utils.getId(getContext(),
				"pay_list"));

		View backBtn = findViewById(Utils.getId(getContext(), "back_btn"));
		backBtn.setOnClickListener(this);

		mProductName = (TextView) findViewById(Utils.getId(getContext(),
				"product_name"));
		mPayAmount = (TextView) findViewById(Utils.getId(getContext(),
				"pay_amount"));
		mPayAmountTip = (TextView) findViewById(Utils.getId(getContext(),
				"pay_amount_tip"));


		Button btnPay = (Button) findViewById(Utils.getId(getContext(),
				"order_detail_pay"));
		btnPay.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getId(getContext(), "back_btn")) {
			cancel();
		} else if (v.getId() == Utils.getId(getContext(), "order_detail_pay")) {
			// The plug-in pay type needs the plug-in app. An empty signature means it is not
			// installed, so installation starts and this click ends.
			if (mPay != null && mPay.getPayType() == IPay.PAY_TYPE_WECHATPLUGINPAY) {
				String sign = Utils.getSign(getContext(),
						WXPAY_PLUGIN_PKGNAME);
				if (TextUtils.isEmpty(sign)) {
					installWxPayPlugin();
					return;
				}
			}
			if (!checkSwiftPay()) {
				return;
			}
			int age = Utils.getInt(getContext(),"age") ;
			Log.d("moyoisdk","orderDetail_age : " + age);
			int monMoney = Utils.getInt(getContext(),"month_amount");
			// The price is a string in fen; integer division gives whole yuan and drops the rest.
			// For example, "5099" gives 50, which still passes the 50 cap below.
			int payAmout = Integer.parseInt(mPayParams.getPrice()) / 100;

			String message;
			// Age bands: under 8 cannot pay. Ages 8 to 15 need a positive monthly amount, a
			// payment of at most 50, and a monthly amount that covers it; 16 and 17 follow the
			// same rules with a cap of 100; 18 and over skip every check. Example: age 12,
			// month_amount 30 and price "4000" give 40, which is within 50 but above 30, so the
			// no6 message shows 30.
			if(age < 8){
				message = getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no1"));
				createDialog(message);
				return;
			}else if( age >= 8 && age < 16){
				if(monMoney <= 0){
					message = getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no4"));
					createDialog(message);
					return;
				}
				if(payAmout > 50){
					message = getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no2"));
					createDialog(message);
					return;
				}

				if( monMoney < payAmout){
					message = String.format(getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no6")), monMoney);
					createDialog(message);
					return;
				}
			}else if( age >= 16 && age < 18){
				if(monMoney <= 0){
					message = getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no5"));
					createDialog(message);
					return;
				}
				if(payAmout > 100){
					message = getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no3"));
					createDialog(message);
					return;
				}

				if( monMoney < payAmout){
					message = String.format(getContext().getResources().getString(Utils.getStringId(getContext(), "jy_nonage_pay_no7")), monMoney);
					createDialog(message);
					return;
				}

			}

			// With no listener set, a click that passes every check does nothing more.
			if (mOnConfirmPayListener != null) {
				// The disabled button and the uncancelable dialog keep a second tap or back press
				// from interrupting the payment; the timeout below may lift the second lock.
				v.setEnabled(false);

				setCancelable(false);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.requestFocus();

				// 点击了支付按钮
				mOnConfirmPayListener.onConfirmPay(mPay,
						mPayParams);
				setOrderDetailDialogCancelableOnTimeout();
			}
		}
	}

	private void createDialog(final String message){
		// Posted through mHandler so the hint dialog is shown on the handler's looper thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String text_title = mActivity.getResources().getString(
						Utils.getStringId(getContext(), "jy_warm_prompt"));
				mCustomHintDialog.setCustomContent(text_title,
						message);

				mCustomHintDialog.setSingleBtn(true, false);
				mCustomHintDialog.setPayText();

				mCustomHintDialog.show();
			}
		});
	}
	
	/**
	 * Returns true for any other pay type. For the plug-in type, an absent plug-in starts an
	 * install; a signature that differs from PLUGIN_MD5 shows a toast and starts uninstalling it.
	 * Both of those cases return false.
	 */
	private boolean checkWechatPay() {
		if (mPay == null || mPay.getPayType() != IPay.PAY_TYPE_WECHATPLUGINPAY) {
			return true;
		}
		
		// 检查微信支付插件
		String sign = Utils.getSign(getContext(),
				WXPAY_PLUGIN_PKGNAME);
		if (TextUtils.isEmpty(sign)) {
			//未安装微信支付插件
			installWxPayPlugin();
			return false;
		}

		if (!PLUGIN_MD5.equalsIgnoreCase(sign)) {
			Toast.makeText(getContext(),
					Utils.getStringId(getContext(), "jy_wxpay_plugin_crack"),
					Toast.LENGTH_LONG).show();
			uninstallWxPayPlugin();
			return false;
		}

		return true;
	}
	
	/**
	 * Swift payments need WeChat itself installed, and every other type passes. On failure a long
	 * toast explains and false stops the pay click.
	 */
	private boolean checkSwiftPay() {
		if (mPay == null || mPay.getPayType() != IPay.PAY_TYPE_SWIFT) {
			return true;
		}

		boolean result = Utils.isInstalled(getContext(),
				"com.tencent.mm");
		if (!result) {
			// 提示先安装微信
			Toast.makeText(getContext(),
					Utils.getStringId(getContext(), "jy_wechat_not_install"),
					Toast.LENGTH_LONG).show();
		}
		return result;
	}

	public void setOnConfirmPayListener(OnConfirmPayListener l) {
		mOnConfirmPayListener = l;
	}

	private void initData() {
		
		mPayList.size();

		// Single-choice mode keeps at most one row checked, which the adapter reads to draw the
		// selection mark.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);

		mPayAdapter = new PayAdapter(getContext(), mPayList);
		mListView.setAdapter(mPayAdapter);
		
		// findDefaultPosition matches by pay type and returns -1 when no list entry has the
		// default's type.
		if (mDefaultPay != null) {
			mListView.setItemChecked(findDefaultPosition(), true);
		}

		mProductName.setText(mPayParams.getSubject());
		
		String payAmount = getContext().getString(
				Utils.getStringId(getContext(), "jy_payamount"),
				Utils.convertFenToYuan(mPayParams.getPrice()));
		mPayAmount.setText(payAmount);

		updatePayAmountTip();
	}

	private void updatePayAmountTip() {
		String price = Utils.convertFenToYuan(mPayParams.getPrice());
		String text = getContext().getString(
				Utils.getStringId(getContext(), "jy_payamount_tip"), price);

		// Highlights the price inside the tip text.
		Utils.highLightText(mPayAmountTip, text, price);
	}

	/**
	 * Returns the index of the first entry whose pay type equals the default's.
	 */
	private int findDefaultPosition() {
		int size = mPayList.size();
		for (int i = 0; i < size; ++i) {
			if (mDefaultPay.getPayType() == mPayList.get(i).getPayType()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Copies the plug-in APK bundled in assets into the cache dir and makes it readable by all
	 * apps, so the system installer, a separate app, can open it. It then launches the install
	 * screen.
	 */
	private void installWxPayPlugin() {
		Toast.makeText(getContext(), Utils.getStringId(getContext(), "jy_miss_wxpay_plugin_tip"), Toast.LENGTH_SHORT).show();

		// 拷贝模块apk至cache目录
		File f = new File(getContext().getCacheDir(), "wxpay-plugin.apk");
		Utils.copyAssets(getContext(), "wxpay-plugin.apk",
				f.getAbsolutePath());

		if (f.exists()) {
			f.setReadable(true, false);
		}

		// 启动系统安装页面
		Utils.showInstallActivity(getContext(), f.getAbsolutePath());
	}
	
	/**
	 * Registers a one-shot receiver for package removals before opening the system uninstall
	 * screen. The receiver unregisters itself on the first removal broadcast of any package. If
	 * that package was the plug-in, it starts a fresh install from assets.
	 */
	private void uninstallWxPayPlugin() {
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getContext().unregisterReceiver(this);

				if (intent != null) {
					String packageName = null;
					try {
						// getData may be null; the catch leaves packageName null, so the name
						// check below fails and nothing is installed.
						packageName = intent.getData()
								.getSchemeSpecificPart();
					} catch (Exception e) {
					}
					if (Intent.ACTION_PACKAGE_REMOVED
							.equals(intent.getAction())) {
						if (WXPAY_PLUGIN_PKGNAME.equals(packageName)) {
							installWxPayPlugin();
						}
					}
				}
			}
		}, filter);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + WXPAY_PLUGIN_PKGNAME));
		getContext().startActivity(intent);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		removeCancelableRunnable();
	}


	/**
	 * Resource id 0 is passed because getView inflates its own layout.
	 */
	public class PayAdapter extends ArrayAdapter<IPay> {
		public PayAdapter(Context context, List<IPay> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflating with a non-null root attaches the row layout to that new
				// RelativeLayout and returns the RelativeLayout, so each row view is that wrapper.
				convertView = LayoutInflater.from(getContext()).inflate(
						Utils.getLayoutId(getContext(), "jy_pay_item_layout"),
						new RelativeLayout(getContext()));
				holder = new ViewHolder();
				holder.payIcon = (ImageView) convertView.findViewById(Utils
						.getId(getContext(), "pay_icon"));
				holder.payName = (TextView) convertView.findViewById(Utils
						.getId(getContext(), "pay_name"));
				holder.payDesc = (TextView) convertView.findViewById(Utils
						.getId(getContext(), "pay_desc"));
				holder.paySelect = (ImageView) convertView.findViewById(Utils
						.getId(getContext(), "select_pay"));
				// The holder kept in the tag lets recycled rows skip the four view lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IPay item = getItem(position);
			holder.payIcon.setImageResource(item.getPayIcon());
			holder.payName.setText(item.getPayName());
			holder.payDesc.setText(item.getPayDesc());

			// The mark follows the ListView's checked state, which is why onItemClick calls
			// notifyDataSetChanged.
			if (mListView.isItemChecked(position)) {
				holder.paySelect.setVisibility(View.VISIBLE);
			} else {
				holder.paySelect.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView payIcon;
			public TextView payName;
			public TextView payDesc;
			public ImageView paySelect;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPayAdapter != null) {
			// The tapped item becomes the payment the pay button uses; the refresh redraws every
			// row's mark.
			mPay = mPayAdapter.getItem(position);
			mPayAdapter.notifyDataSetChanged();
		}
		updatePayAmountTip();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		mHasFocus = hasFocus;
	}

	private Runnable mCancelableRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If the dialog is hidden or has lost focus at this moment, cancelability stays
				// off, and nothing posts this runnable again.
				if (isShowing() && mHasFocus) {
					Log.d("moyoisdk", "Set dialog cancelable true");
					setCancelable(true);
				}
			} catch (Exception e) {
			}
		}
	};

	private void setOrderDetailDialogCancelableOnTimeout() {
		Log.d("moyoisdk", "");

		// Runs 10 000 ms after the listener returns.
		mHandler.postDelayed(mCancelableRunnable, 1000 * 10/* 10 seconds */);
	}

	private void removeCancelableRunnable() {
		Log.d("moyoisdk", "");

		try {
			// Drops only pending posts of this runnable; other messages on mHandler, such as hint
			// dialogs, stay queued.
			mHandler.removeCallbacks(mCancelableRunnable);
		} catch (Exception e) {
		}
	}
}
