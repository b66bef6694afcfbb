/*
 * Bridges a Unity game to the U8 SDK. Unity calls the public methods with plain or JSON string
 * arguments. These are parsed into SDK parameter objects and handed to the user, pay, share, ad
 * and analytics plugins, mostly by posting to the SDK main thread. Results come back through the
 * listener registered in initSDK, which turns each SDK callback into a UnitySendMessage call on
 * one fixed GameObject, chosen by method name. initSDK must run first: it stores the activity the
 * listener posts UI work to and sets IsInit, which onStart requires. mPayResult links pay to the
 * pay-success callback, and IsLogout links logout to the SDK's own logout code.
 */
package com.torrarel.ptzg.cn.u8sdkhelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torrarel.ptzg.cn.ChinaMainActivity;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.ShareParams;
import com.u8.sdk.U8AdParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Ads;
import com.u8.sdk.plugin.U8Analytics;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Share;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * U8SDK API 接口
 */
public class U8UnityHelper {
    /**
     * Set by initSDK and used by the listener callbacks to post to the UI thread. It is static, so
     * it is shared by every helper instance and is null until initSDK runs.
     */
    static ChinaMainActivity hwal2MainActivity;

    /**
     * Record of the pending order, built by pay. onResult code 10 sends it to Unity and clears it;
     * if it is null, code 10 reports a pay failure instead.
     */
    PayResult mPayResult;
    boolean IsPause = false;
	/**
	 * True once logout() has sent OnLogout itself. A successful auth result sets it back to false.
	 */
	boolean IsLogout = false;
	/**
	 * Makes a second initSDK call do nothing, and keeps onStart from forwarding before init.
	 */
	boolean IsInit = false;
	/**
	 * Keeps onStart from forwarding twice until onStop clears it.
	 */
	boolean IsStart = false;

    public static int height;

    /**
     * Name of the Unity GameObject that receives every callback. The CALLBACK_ constants are
     * method names on it; the ad, share, real-name and cancel callbacks in onResult use literal
     * method names instead.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(u8sdk_callback)";
    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    public static final String CALLBACK_LOGOUT = "OnLogout";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_LOGIN_FAIL = "OnLoginFail";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_PAY_FAIL = "OnPayFail";

    private void Log(String statement) {
    }

	/**
	 * Builds JSON with productId, productName and extension from the stored result. If a put
	 * fails, the error is printed and whatever was added so far is returned.
	 */
	private String getPayResult(PayResult result) {
        JSONObject js = new JSONObject();
        try {
			js.put("productId", result.getProductID());
			js.put("productName", result.getProductName());
			js.put("extension", result.getExtension());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log("PayResult : " + js.toString());
        return js.toString();
	}

	private UserExtraData parseGameData(String params) {
		Log("parseGameData : " + params);
		// All nine keys are required. The first missing or mistyped key throws, the exception is
		// caught, and the fields from that key on keep their UserExtraData defaults. Malformed
		// JSON returns an untouched object.
		UserExtraData data = new UserExtraData();
		try {
			JSONObject obj = new JSONObject(params);
			data.setDataType(obj.getInt("dataType"));
			data.setServerID(obj.getInt("serverID"));
			data.setServerName(obj.getString("serverName"));
			data.setRoleID(obj.getString("roleID"));
			data.setRoleName(obj.getString("roleName"));
			data.setRoleLevel(obj.getString("roleLevel"));
			data.setMoneyNum(obj.getInt("moneyNum"));
			data.setRoleCreateTime(obj.getLong("roleCreateTime"));
			data.setRoleLevelUpTime(obj.getLong("roleLevelUpTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * uninty的payParams 转成PayParams
	 */
	private PayParams parsePayParams(String payParams) {
		Log("parsePayParams : " + payParams);
		// Follows the same partial-fill rule as parseGameData. Note that the JSON key notifyUrl
		// feeds PayNotifyUrl.
		PayParams data = new PayParams();
		try {
			JSONObject obj = new JSONObject(payParams);
			data.setProductId(obj.getString("productId"));
			data.setProductName(obj.getString("productName"));
			data.setProductDesc(obj.getString("productDesc"));
			data.setPrice(obj.getInt("price"));
			// Ratio is always 0, whatever the input holds.
			data.setRatio(0);
			data.setBuyNum(obj.getInt("buyNum"));
			data.setCoinNum(obj.getInt("coinNum"));
			data.setServerId(obj.getString("serverId"));
			data.setServerName(obj.getString("serverName"));
			data.setRoleId(obj.getString("roleId"));
			data.setRoleName(obj.getString("roleName"));
			data.setRoleLevel(obj.getInt("roleLevel"));
			data.setVip(obj.getString("vip"));
			data.setOrderID(obj.getString("orderID"));
			data.setExtension(obj.getString("extension"));
			data.setPayNotifyUrl(obj.getString("notifyUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private JSONObject parseResultMessage(String msg) {
		// Wraps msg as {"resultMsg": msg}. For example, "login verify failed" gives
		// {"resultMsg":"login verify failed"}, while null or empty gives {"resultMsg":""}.
		JSONObject result = new JSONObject();
		try {
			if(msg != null && !msg.isEmpty())
				result.put("resultMsg", msg);
			else
				result.put("resultMsg", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private ShareParams parseShareParams(String params) {
		Log("parseShareParams : " + params);

		// Follows the same partial-fill rule as the other parsers. dialogMode must be a JSON
		// boolean, and notifyIcon, shareType and sceneType must be ints.
		ShareParams data = new ShareParams();
		try {
			JSONObject obj = new JSONObject(params);
			data.setTitle(obj.getString("title"));
			data.setTitleUrl(obj.getString("titleUrl"));
			data.setSourceName(obj.getString("sourceName"));
			data.setSourceUrl(obj.getString("sourceUrl"));
			data.setContent(obj.getString("content"));
			data.setUrl(obj.getString("url"));
			data.setImgUrl(obj.getString("imgUrl"));
			data.setDialogMode(obj.getBoolean("dialogMode"));
			data.setNotifyIcon(obj.getInt("notifyIcon"));
			data.setNotifyIconText(obj.getString("notifyIconText"));
			data.setComment(obj.getString("comment"));
			data.setShareType(obj.getInt("shareType"));
			data.setSceneType(obj.getInt("sceneType"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Each ad method only posts one U8Ads call to the SDK main thread. The listener turns result
	 * codes 36 to 42 into the ad callbacks.
	 */
	public void bannerAd() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8Ads.getInstance().bannerAd();
			}
		});
	}

	public void exit() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().exit();
			}
		});
	}

	public String getChannelName() {
		return U8User.getInstance().getChannelName();
	}

	public String getGenerateSign(String userID, String payParams) throws UnsupportedEncodingException {

		// Builds key=value pairs joined by & in a fixed order, with null strings written as empty.
		// Example: price 6 gives money=600. The pairs are then URL-encoded, MD5-hashed and
		// lowercased, so changing the order, a separator or the encoding changes the sign.
		PayParams params = parsePayParams(payParams);

		StringBuilder sb = new StringBuilder();

		sb.append("userID=").append(userID);
		sb.append("&");
		sb.append("productID=")
				.append(params.getProductId() == null ? "" : params
						.getProductId());
		sb.append("&");
		sb.append("productName=")
				.append(params.getProductName() == null ? "" : params
						.getProductName());
		sb.append("&");
		sb.append("productDesc=")
				.append(params.getProductDesc() == null ? "" : params
						.getProductDesc());
		sb.append("&");
		sb.append("money=").append(params.getPrice() * 100);
		sb.append("&");
		sb.append("roleID=").append(params.getRoleId() == null ? "" :
				params.getRoleId());
		sb.append("&");
		sb.append("roleName=").append(params.getRoleName() == null ? ""
				: params.getRoleName());
		sb.append("&");
		sb.append("roleLevel=").append(params.getRoleLevel());
		sb.append("&");
		sb.append("serverID=").append(params.getServerId() == null ? ""
				: params.getServerId());
		sb.append("&");
		sb.append("serverName=")
				.append(params.getServerName() == null ? "" : params
						.getServerName());
		sb.append("&");
		sb.append("extension=")
				.append(params.getExtension() == null ? "" :
						  params.getExtension());
		// notifyUrl is added only when it is non-empty, so an empty URL leaves it out of the
		// signed text altogether.
		if (!TextUtils.isEmpty(params.getPayNotifyUrl())) {
			sb.append("&notifyUrl=").append(params.getPayNotifyUrl());
		}

		// The app key is appended straight after the last value, with no & or key name.
		sb.append(U8SDK.getInstance().getAppKey());

		String sign = sb.toString();

		// The whole string is encoded, including the = and & separators, not just the values.
		String unSignUtf8 = URLEncoder.encode(sign, "UTF-8");
		Log("The encoded getOrderID sign is : " + unSignUtf8);

		/** 加密sign,加密方式是md5 **/
		sign = EncryptUtils.md5(unSignUtf8).toLowerCase();
		Log("The getOrderID sign is  : " + sign);

		return sign;
	}

	public void initSDK(ChinaMainActivity activity) {

        if(IsInit)
            return;
		hwal2MainActivity = activity;
		// The SDK is initialised and given onCreate before the listener is attached.
		U8SDK.getInstance().init(hwal2MainActivity);
		U8SDK.getInstance().onCreate();
		U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
			// Kept between callbacks: onSwitchAccount(String) sets it, onLoginResult clears it,
			// and onAuthResult reports its current value to Unity.
			private boolean isSwitchAccount = false;

			@Override
			public void onInitResult(InitResult result) {

			}

			@Override
			public void onLoginResult(String msg) {
				Log("SDK ??? ??, ?? ? ????. onAuthResult?? ??? ?? ??. ????:");
				Log(msg);
				hwal2MainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});

				isSwitchAccount = false;
			}

			@Override
			public void onAuthResult(final UToken result) {
				// On success, sends OnLoginSuc with isSuc, isSwitchAccount, the user IDs, the
				// names and the token. It also clears IsLogout so a later code 8 reaches Unity
				// again. On failure, it sends OnLoginFail with a fixed message.
				hwal2MainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (result.isSuc()) {
							JSONObject data = new JSONObject();

							try {
								data.put("isSuc", result.isSuc());
								data.put("isSwitchAccount", isSwitchAccount);

								if (result.isSuc()) {
									data.put("userID", result.getUserID());
									data.put("sdkUserID", result.getSdkUserID());
									data.put("username", result.getUsername());
									data.put("sdkUsername", result.getSdkUsername());
									data.put("token", result.getToken());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							IsLogout = false;
							Log("Login : " + data.toString());
							sendCallback(CALLBACK_LOGIN, data.toString());
						} else {
							sendCallback(CALLBACK_LOGIN_FAIL, parseResultMessage("login verify failed").toString());
						}
					}
				});
			}

			@Override
			public void onPayResult(final PayResult result) {
				hwal2MainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
			}

			@Override
			public void onSwitchAccount() {
				// The no-argument switch callback forwards OnSwitchLogin with an empty message.
				hwal2MainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sendCallback(CALLBACK_SWITCH_LOGIN, null);
					}
				});
			}

			@Override
			public void onSwitchAccount(String msg) {
				Log("SDK ???? ? ??? ??, ??? ????. onAuthResult?? ??? ?? ??. ????:");
				Log(msg);
				hwal2MainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});

				isSwitchAccount = true;
			}

			@Override
			public void onLogout() {
				hwal2MainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});

			}

			@Override
			public void onResult(final int code, final String msg) {
				Log("onResult : " + code + " : " + msg);
				U8SDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						switch (code) {
							case 8: {
								// skip when logout() has already notified Unity
								if (!IsLogout) {
									U8Analytics.getInstance().logout();
									sendCallback(CALLBACK_LOGOUT, null);
								}
							}
							break;
							case 5: {
								sendCallback(CALLBACK_LOGIN_FAIL, parseResultMessage(msg).toString());
							}
							break;
							case 10: {
								// With an order recorded by pay, code 10 sends OnPaySuc with its
								// product JSON and clears the record, so a repeated code 10 then
								// becomes OnPayFail.
								if(mPayResult != null){
									String jsResult = getPayResult(mPayResult);
									Log("CODE_PAY_SUCCESS  : " + jsResult);
									sendCallback(CALLBACK_PAY, jsResult);
									mPayResult = null;
								} else {
									sendCallback(CALLBACK_PAY_FAIL, parseResultMessage(msg).toString());
								}
							}
							break;
							case 11: {
								sendCallback(CALLBACK_PAY_FAIL, parseResultMessage(msg).toString());
							}
							break;
							case 33: {
								sendCallback("OnPayCancel", null);
							}
							break;
							case 34: {
								sendCallback(CALLBACK_PAY_FAIL, parseResultMessage("Pay Unknown").toString());
							}
							break;

							case 1: {
								sendCallback(CALLBACK_INIT, null);
								// After OnInitSuc, onStart runs only when the activity's
								// notHuawei() returns false. onStart still returns early unless
								// IsInit is set and it has not already started.
								if(!hwal2MainActivity.notHuawei()) {
									onStart();
								}
							}
							break;
							case 36: {
								sendCallback("OnAdsLoaded", null);
							}
							break;
							case 37: {
								sendCallback("OnAdsClicked", null);
							}
							break;
							case 38: {
								sendCallback("OnAdsShow", null);
							}
							break;
							case 39: {
								sendCallback("OnAdsComplete", null);
							}
							break;
							case 40: {
								sendCallback("OnAdsClose", null);
							}
							break;
							case 41: {
								sendCallback("OnAdsFailed", parseResultMessage(msg).toString());
							}
							break;
							case 42: {
								sendCallback("OnAdsSipped", null);
							}
							break;
							case 27: {
								sendCallback("OnRealSuc", null);
							}
							break;
							case 28: {
								sendCallback("OnRealFailed", null);
							}
							break;
							case 43: {
								sendCallback("OnRealCancel", null);
							}
							break;
							case 23: {
								sendCallback("OnShareSuc", null);
							}
							break;
							case 24: {
								sendCallback("OnShareFailed", null);
							}
							break;
							case 45: {
								sendCallback("OnShareCancel", null);
							}
							break;
							default:
								break;
						}
					}
				});
			}
		});

        // Set last, so any onStart call made before this point does nothing.
        IsInit = true;
	}

	public void insertAd() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8Ads.getInstance().insertAd();
			}
		});
	}

	public boolean isSupportAccountCenter() {
		// isSupport takes the plugin method name as a string.
		return U8User.getInstance().isSupport("showAccountCenter");
	}

	public boolean isSupportExit() {
		return U8User.getInstance().isSupport("exit");
	}

	public boolean isSupportLogout() {
		return U8User.getInstance().isSupport("logout");
	}

	public void login() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().login();
			}
		});
	}

	/**
	 * Passes the string unchanged to the plugin's login overload.
	 */
	public void loginCustom(final String user) {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().login(user);
			}
		});
	}

    public void logout() {
    	// Logs out of the user and analytics plugins and notifies Unity directly. It then sets
    	// IsLogout so the SDK's following code 8 does not send OnLogout again.
    	U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().logout();
                U8Analytics.getInstance().logout();
                sendCallback(CALLBACK_LOGOUT, null);
                IsLogout = true;
            }
        });
    }

	public void nativeAd(final U8AdParams adParams) {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
                U8Ads.getInstance().nativeAd(adParams);
			}
		});
	}

	public void nativeClose() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
                U8Ads.getInstance().nativeClose();
			}
		});
	}

	/**
	 * The lifecycle methods below forward the activity events to U8SDK; only onPause, onResume,
	 * onStart and onStop also change helper state.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log("onActivityResult");
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log("onConfigurationChanged");
		U8SDK.getInstance().onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		Log("onDestroy");
		U8SDK.getInstance().onDestroy();
	}

	public void onNewIntent(Intent intent) {
		Log("onNewIntent");
		U8SDK.getInstance().onNewIntent(intent);
	}

	public void onPause() {
		Log("onPause");
		U8SDK.getInstance().onPause();
        IsPause = true;
	}

	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log("onRequestPermissionsResult");
		U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	public void onRestart() {
		Log("onRestart");
		U8SDK.getInstance().onRestart();
	}

	public void onResume() {
		Log("onResume");
		U8SDK.getInstance().onResume();
        IsPause = false;
	}

	public void onStart() {
		// Forwards once per start cycle: it is skipped before initSDK and while IsStart is set.
		// onStop clears IsStart so the next start goes through; besides the activity, result code
		// 1 may also call it.
		if(IsStart || !IsInit)
			return;
		Log("onStart");
		U8SDK.getInstance().onStart();
        IsStart = true;
	}

	public void onStop() {
		Log("onStop");
		U8SDK.getInstance().onStop();
		IsStart = false;
	}

	public void pay(final String payParams) {
		// Parses on the caller's thread and records the product id, name and extension before
		// posting the pay call, so the record exists when code 10 arrives. A second pay before any
		// result replaces it.
		final PayParams params = parsePayParams(payParams);
        mPayResult = new PayResult();
		mPayResult.setProductID(params.getProductId());
		mPayResult.setProductName(params.getProductName());
		mPayResult.setExtension(params.getExtension());

		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Log("payExtension : " + params.getExtension());
				Log("payNotifyUrl : " + params.getPayNotifyUrl());
				U8Pay.getInstance().pay(params);
			}
		});
	}

	public void realNameRegister() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().realNameRegister();
			}
		});
	}

	public void rewardAd() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
                U8Ads.getInstance().rewardAd();
			}
		});
	}

    /**
	 * 将U8SDK回调消息发送给Unity
     */
    public void sendCallback(String methodName, String callbackMsg) {
        // null becomes "", so callers can pass null when there is no payload.
        if (callbackMsg == null) {
            callbackMsg = "";
        }
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, methodName, callbackMsg);
        Log("sendCallback : " + methodName + " | " + callbackMsg);
    }

	public void share(final String shareParams) {
		// Parsing happens on the caller's thread; only the plugin call is posted.
		final ShareParams data = parseShareParams(shareParams);

		U8SDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				U8Share.getInstance().share(data);
			}
		});
	}

	public void showAccountCenter() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().showAccountCenter();
			}
		});
	}

	public void showCallCenter() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().showCallCenter();
			}
		});
	}

	public void showPrivacyPolicy() {
	    U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().showPrivacyPolicy();
			}
		});
	}

	public void splashAd() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
                U8Ads.getInstance().splashAd();
			}
		});
	}

	public void submitExtraData(final String gameData) {
		// Parsed before posting, so a bad JSON string still submits a partly filled or default
		// UserExtraData.
		final UserExtraData extraData = parseGameData(gameData);
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().submitExtraData(extraData);
			}
		});
	}

	public void switchLogin() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().switchLogin();
			}
		});
	}
}
