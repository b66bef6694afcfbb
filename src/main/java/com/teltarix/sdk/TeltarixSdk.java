/*
 * Static entry point that sends a game's login, account switch, payment, logout, exit and
 * real-name calls to a UserModule and PayModule built by init, and passes Activity lifecycle
 * events to one registered listener. init builds the modules once and records the Activity. Each
 * later entry point rebuilds the modules when it is called with a different Activity, and shows a
 * not-initialised toast when they are absent. exit and destory clear the modules and mInited, so
 * init must run again before further calls succeed. The floating user-center service starts only
 * through checkFloatPermission, once overlay permission is granted.
 */
package com.teltarix.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltarix.sdk.framework.IUserLogin;
import com.teltarix.sdk.framework.IUserPay;
import com.teltarix.sdk.framework.PayModule;
import com.teltarix.sdk.framework.UpdateChecker;
import com.teltarix.sdk.framework.UserModule;
import com.teltarix.sdk.listener.IActivityListener;
import com.teltarix.sdk.listener.OnExitCallback;
import com.teltarix.sdk.listener.OnRealCallback;
import com.teltarix.sdk.listener.OnUserExchangeListener;
import com.teltarix.sdk.listener.OnUserLoginListener;
import com.teltarix.sdk.listener.OnUserLogoutListener;
import com.teltarix.sdk.listener.PayCallback;
import com.teltarix.sdk.model.SdkInfo;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.service.FloatViewService;
import com.teltarix.sdk.utils.Utils;

/**
 * 魔邮SDK入口具体逻辑分发
 */

public class TeltarixSdk {

	/**
	 * Created lazily by the first showToast on the calling thread, so toasts are posted to that
	 * thread's looper. The first toast must therefore come from a thread with a Looper, such as
	 * the main thread.
	 */
	private static Handler mHandler = null;

	//SDK是否初始化标记
	private static volatile boolean mInited = false;
	//魔由输出LOG开关
	public static boolean IsDebug = false;

	//是否显示登陆界面标记
	private static boolean isShowLoginPage;

	/**
	 * Both point to the modules built by initLoginAndPay, and the entry points treat a null value
	 * as not initialised.
	 */
	private static IUserLogin mUserLogin;
	private static IUserPay mUserPay;
	private static Activity mActivity = null;
	private static IActivityListener mActivityCallback = null;
	/**
	 * Same object as mUserLogin, but exit and destory do not clear it. It is handed to the
	 * floating service when the service connects.
	 */
	private static UserModule mUserModule;
	private static FloatViewService mFloatViewService;
	//启动并绑定悬浮窗服务的Activity, exit清空mActivity后destory仍用它停止与解绑
	private static Activity mServiceActivity;

	//传入的方法是否满足调用条件检测
	private static void checkActivityContext(Context context) {
		// Every caller declares an Activity parameter, so in practice this rejects only null.
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("Context must be an Activity");
		}
	}

	/**
	 * SDK初始化
	 * @param context
	 * @param appId
	 * @hide
	 */
	public static void init(Activity context, String appId) {
		String channel =   Utils.getMetaData(context, "channelName");

		// The channel read from manifest metadata must be non-empty and at most 10 characters, so
		// an 11-character value throws.
		if (TextUtils.isEmpty(channel) || channel.length() > 10) {
			throw new IllegalArgumentException("moyou_channel config error");
		}
		init(context, appId, channel);
	}

	/**
	 * 魔邮SDK初始化(主要是推荐这上方法用)
	 * @param appId 	魔邮分配的APP ID
	 * @param context 	Activity上下文
	 * @param channel   渠道号
	 */
	public static void init(Activity context, String appId, String channel) {
		String isshow = Utils.getMetaData(context, "isShowLoginPage");

		// A missing entry means true. Otherwise Boolean.valueOf gives true only for "true" in any
		// letter case, so a value like "1" turns off both the login page and the floating center.
		isShowLoginPage =  isshow == null ? true :  Boolean.valueOf(isshow);
		checkActivityContext(context);

		// Setup runs once. Only exit (confirmed, or at once without a callback) or destory() clears
		// mInited and allows it to run again. isShowLoginPage above is re-read on every call.
		if (!mInited) {
			SdkInfo.get(context).init(appId, channel);
			initLoginAndPay(context);
			mInited = true;
		}
	}

	/**
	 * 调试模式
	 * @param debug
	 */
	public static void setLogDebug(boolean debug) {
		IsDebug = debug;
	}

	/**
	 * 检测悬浮窗权限
	 * 开发者需要在onActivityResult()方法内调用Nj9youSdk.onActivityResult(int requestCode, int resultCode, Intent data)
	 */
	public static void checkFloatPermission() {
		// Relies on the Activity recorded by init. When permission is missing, the dialog asks for
		// it; the game's forwarded onActivityResult with PER_RESULT_CODE then comes back here to
		// start the service.
		if (isShowLoginPage) {
			if (!Utils.permissionCheck(mActivity)) {
				Utils.createDialog(mActivity);
			} else {
				startFloatViewService();
			}
		}
	}

	public static void setLoginAccountListener(OnUserLoginListener listener) {
		// mUserLogin is null before init and after exit or destory, so this call needs an
		// initialised SDK.
		mUserLogin.setUserLoginListener(listener);
	}

	public static void setExchangeAccountListener(OnUserExchangeListener listener){
		mUserLogin.setExchangeAccountListener(listener);
	}

	public static void setLogoutListener(OnUserLogoutListener listener) {
		mUserLogin.setLogoutListener(listener);
	}

	private static void initLoginAndPay(Activity context) {
		// mUserLogin and mUserModule share one instance, built fresh here for this Activity.
		mActivity = context;
		mUserModule = new UserModule(context);
		mUserLogin = mUserModule;
		mUserPay = new PayModule(context);
	}

	//初始化Activity生命周期回调
	public static void setActivityCallback(IActivityListener callback) {
		if (callback != null) {
			mActivityCallback = callback;
		}
	}

	private static UserModule getUserModule() {
		return mUserModule;
	}

	/**
	 * 检测更新接口
	 */
	public static void checkUpdate(Activity context) {
		UpdateChecker.checkUpdate(context);
	}

	/**
	 * 登陆接口(开放给开发者，用于单独调用登陆时候使用)
	 * @param context 	Activity上下文
	 */
	public static void login(final Activity context) {
		checkActivityContext(context);
		// Rebuilds the modules when the game calls from another Activity. After exit or destory
		// mActivity is null, so nothing is rebuilt and the null check below shows the
		// not-initialised toast.
		if (mActivity != null && mActivity != context) {
			initLoginAndPay(context);
		}

		if (mUserLogin == null) {
			showToast(context, Utils.getStringId(context, "jy_sdk_not_init"));
		}else{
			mUserLogin.login();
		}
	}

	/**
	 * 切换账号接口
	 * @param context 	Activity上下文
	 */
	public static void exchange(Activity context) {
		checkActivityContext(context);
		if (mActivity != null && mActivity != context) {
			initLoginAndPay(context);
		}
		if (mUserLogin == null) {
			showToast(context, Utils.getStringId(context, "jy_sdk_not_init"));
		} else {
			mUserLogin.exchange();
		}
	}

	/**
	 * 支付魔邮充值
	 * @param context 	Activity上下文
	 * @param params  	充值参数对象
	 */
	public static void pay(final Activity context, PayParams params, PayCallback callback) {
		checkActivityContext(context);
		if (mActivity != null && mActivity != context) {
			initLoginAndPay(context);
		}
		if (mUserPay == null) {
			showToast(context, Utils.getStringId(context, "jy_sdk_not_init"));
		} else {
			mUserPay.pay(params, callback);
		}
	}

	private static void showToast(final Activity context, final String msg) {
		if (mHandler == null) {
			mHandler = new Handler();
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void showToast(final Activity context, int msgId) {
		showToast(context, context.getResources().getString(msgId));
	}

	/**
	 *
	 * 注销接口
	 */
	public static void logout(Activity context) {
		checkActivityContext(context);
		if (mActivity != null && mActivity != context) {
			initLoginAndPay(context);
		}
		if (mUserLogin == null) {
			showToast(context, Utils.getStringId(context, "jy_sdk_not_init"));
		} else {
			mUserLogin.logout();
		}
	}

	/**
	 * 退出接口，不弹退出框，直接重置SDK状态
	 */
	public static void exit(Activity context) {
		exit(context, null);
	}
	/**
	 * 退出接口，退出确认和取消通过 onExitConfirm()和onExitCancel()回调。
	 * 该接口不包括SDK的销毁，销毁请调用 TeltarixSdk.destory();
	 */
	public static void exit(Activity context, final OnExitCallback callback) {
		checkActivityContext(context);
		if (mActivity != null && mActivity != context) {
			initLoginAndPay(context);
		}
		if (mUserLogin == null) {
			showToast(context, Utils.getStringId(context, "jy_sdk_not_init"));
		} else {
			// With a callback, state is cleared only when the user confirms, and cancelling leaves
			// the SDK usable. Without a callback, state is cleared at once.
			if (callback != null) {
				mUserLogin.exit(new OnExitCallback() {
					@Override
					public void onExitConfirm() {
						// Clearing mActivity too means later calls skip the rebuild and report not
						// initialised until init runs again.
						mUserLogin = null;
						mUserPay = null;
						mInited = false;
						mActivity = null;
						callback.onExitConfirm();
					}

					@Override
					public void onExitCancel() {
						callback.onExitCancel();
					}
				});
			} else {
				mUserLogin = null;
				mUserPay = null;
				mInited = false;
				mActivity = null;
			}
		}
	}

	/**
	 *
	 * 显示魔邮用户中心
	 */
	public static void showUserCenter() {
		// All three conditions must hold: the login page is enabled, init has run, and the
		// floating service has bound after checkFloatPermission.
		if (isShowLoginPage && mInited && mFloatViewService != null) {
			mFloatViewService.showFloat();
		}
	}

	/**
	 * 隐藏魔邮用户中心
	 */
	public static void hideUserCenter() {
		if (isShowLoginPage && mInited && mFloatViewService != null) {
			mFloatViewService.hideFloat();
		}
	}
	/**
	 *
	 * 弹出实名注册界面
	 */
	public static void realNameRegister(Activity context, final OnRealCallback callback) {
		checkActivityContext(context);
		if (mActivity != null && mActivity != context) {
			initLoginAndPay(context);
		}

		if (mUserLogin == null) {
			showToast(context, Utils.getStringId(context, "jy_sdk_not_init"));
		} else{
			if (callback != null) {
				mUserLogin.realNameRegister(callback);
			}
		}
	}

	/**
	 * moyou帐号中心销毁（或游戏退出）时调用之
	 */
	public static void destory() {
		if (mActivityCallback != null) {
			mActivityCallback.onDestroy();
		}

		// Runs before mInited is cleared, because hideUserCenter only acts while mInited is true.
		hideUserCenter();
		try {
			// mServiceActivity is null when the service was never started. That exception, like
			// any from stopping or unbinding, is caught so the reset below still runs.
			mServiceActivity.stopService(new Intent(mServiceActivity, FloatViewService.class));
			mServiceActivity.unbindService(mServiceConnection);
		} catch (Exception e) {}
		mServiceActivity = null;
		mFloatViewService = null;

		mUserLogin = null;
		mUserPay = null;
		mInited = false;
		mActivity = null;
	}


	/**
	 * Activity回调处理
	 */

	public static void onResume() {
		if (mActivityCallback != null) {
			mActivityCallback.onResume();
		}
	}

	public static void onPause() {
		if (mActivityCallback != null) {
			mActivityCallback.onPause();
		}
	}

	public static void onRestart() {
		if (mActivityCallback != null) {
			mActivityCallback.onRestart();
		}
	}

	public static void onStart() {
		if (mActivityCallback != null) {
			mActivityCallback.onStart();
		}
	}

	public static void onNewIntent(Intent newIntent) {
		if (mActivityCallback != null) {
			mActivityCallback.onNewIntent(newIntent);
		}
	}

	public static void onStop() {
		if (mActivityCallback != null) {
			mActivityCallback.onStop();
		}
	}

	public static void onBackPressed() {
		if (mActivityCallback != null) {
			mActivityCallback.onBackPressed();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The permission request's result re-runs the check, which starts the service once
		// permission is granted. The result is still forwarded to the listener afterwards.
		if (requestCode == Utils.PER_RESULT_CODE) {
			checkFloatPermission();
		}
		if (mActivityCallback != null) {
			mActivityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 悬浮窗启动和绑定
	 */
	private static void startFloatViewService() {
		try {
			Intent intent = new Intent(mActivity, FloatViewService.class);
			// Remembered so destory can stop and unbind with the same Activity after exit has
			// cleared mActivity. Because the service is started as well as bound, it keeps running
			// until stopService, not just while bound.
			mServiceActivity = mActivity;
			mActivity.startService(intent);
			mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {}
	}

	private static final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The binder is cast to the service's own binder type to reach the instance. The
			// shared UserModule is then handed over so the floating center works on the same login
			// state.
			FloatViewService.FloatViewServiceBinder mServiceBinder = (FloatViewService.FloatViewServiceBinder) iBinder;
			mFloatViewService = mServiceBinder.getService();
			mFloatViewService.setUserModule(getUserModule());
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so that showUserCenter and hideUserCenter do nothing until the service binds
			// again.
			mFloatViewService = null;
		}
	};
}
