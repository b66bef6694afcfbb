/*
 * Wraps the TTAdSdk ad SDK for two ad kinds, reward video and bottom banner, behind one shared
 * instance. init must run first: it starts the SDK once and creates the TTAdNative that every load
 * uses. A reward ad flows from loadRewardAd through the load listener into handleAd, which keeps
 * it until showRewardAd plays it in the init Activity and clears it. A banner flows from
 * loadBannerAd into mTTBannerAd; showBannerAd renders it, and a successful render puts its view
 * into a container laid over the Activity. Listeners are built once and forward every event to the
 * callback of the latest load; Destroy releases the stored ads and empties the container.
 */
package com.teltarix.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.teltarix.sdk.utils.Log;
import com.teltarix.sdk.utils.UIUtils;

import java.util.List;

public class TTAdClient {

    /**
     * Lazily created by getInstance, so every field below is state shared by all callers of the
     * instance.
     */
    private static TTAdClient mTTAdClient = null;

    private Context context;
    private boolean isDebug;
    private boolean sInit;
    private int orientation = 2; // 由init覆盖此字段

    /**
     * Returns the same instance after the first call; it does not start the SDK, so init must
     * still be called before any load.
     */
    public static TTAdClient getInstance() {
        if (mTTAdClient == null) {
            mTTAdClient = new TTAdClient();
        }
        return mTTAdClient;
    }

    /**
     * 初始化SDK
     *
     * @param context     上下文
     * @param appId       穿山甲appid
     * @param orientation 广告方向
     * @param isDebug     是否是Debug模式
     */
    public void init(Context context, String appId, int orientation, boolean isDebug) {
        // These fields are overwritten on every init call, even when doInit then skips SDK setup,
        // so a later init with another Activity changes where ads are shown and the banner
        // container is built, while mTTAdNative stays tied to the first context.
        this.context = context;
        this.orientation = orientation;
        // Set before doInit because buildConfig reads isDebug for the SDK debug flag and i() reads
        // it to decide whether to log.
        this.isDebug = isDebug;
        doInit(context, appId);
    }

    private void doInit(Context context, String appId) {
        // Guards against a second SDK setup; a repeated init only logs an error.
        if (sInit) {
            e("已经初始化TT广告");
        } else {
            TTAdSdk.init(context, buildConfig(appId));
            sInit = true;
            i("初始化成功");
            // The start result is only logged; nothing waits for it, so loads may be requested
            // before success is reported.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    i("start success: " + TTAdSdk.isSdkReady());
                }

                @Override
                public void fail(int code, String msg) {
                    e("start fail:  code = " + code + " msg = " + msg);
                }
            });
            // mTTAdNative is created only here, so loadRewardAd and loadBannerAd depend on init
            // having run first or they call through a null reference.
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
        }
    }

    private TTAdConfig buildConfig(String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .debug(isDebug)
                .useMediation(false)
                .build();
    }


    //--------------------激励广告------------------------------------
    private TTAdNative mTTAdNative;
    /**
     * The reward ad waiting to be shown; handleAd fills it only when it is empty, and showRewardAd
     * and Destroy clear it.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    private TTAdNative.RewardVideoAdListener mRewardVideoAdListener;
    private TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    /**
     * The callback of the latest loadRewardAd; the listeners below are built once and report to it.
     */
    private TTAdCallbackAdapter mRewardCallback;

    /**
     * 加载激励广告
     *
     * @param posRewardId 激励广告位ID
     */
    public void loadRewardAd(String posRewardId, final TTAdCallbackAdapter callback) {
        // Stored first because the listeners read this field when events arrive, not the
        // parameter; a later load therefore also redirects events of an ad already showing to the
        // new callback.
        mRewardCallback = callback;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posRewardId)
                .setOrientation(orientation)
                .build();

        // Built on the first load and reused by every later one, which is why it reports through
        // mRewardCallback.
        if (mRewardVideoAdListener == null) {
            mRewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    e("RewardVideo --> onError: " + code + ", " + message);
                    // A load error is reported as onAdFailed, the same callback a playback error
                    // uses below, so the caller cannot tell them apart.
                    mRewardCallback.onAdFailed();
                }

                @Override
                public void onRewardVideoCached() {
                    i("RewardVideo --> onRewardVideoCached, " + "已废弃");
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                    i("RewardVideo --> onRewardVideoCached");
                    i("RewardVideo --> 广告类型：" + getAdType(ttRewardVideoAd.getRewardVideoAdType()));
                    // Both the cached and the loaded event call handleAd; once the first stores
                    // the ad, the second finds the slot taken and does nothing, so onAdLoaded
                    // fires only once.
                    handleAd(ttRewardVideoAd, mRewardCallback);
                }

                /**
                 * 广告加载完成的回调，之后可调用showRewardVideoAd展示广告
                 * @param ttRewardVideoAd
                 */
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    i("RewardVideo --> onRewardVideoAdLoad");
                    i("RewardVideo --> 广告类型：" + getAdType(ttRewardVideoAd.getRewardVideoAdType()));
                    handleAd(ttRewardVideoAd, mRewardCallback);
                }
            };
        }

        // 设置广告的交互回调
        if (mRewardVideoAdInteractionListener == null) {
            // Not passed to the load request; handleAd attaches it to each ad it stores.
            mRewardVideoAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                /**
                 * 广告展示
                 */
                @Override
                public void onAdShow() {
                    i("RewardVideo --> onAdShow");
                    mRewardCallback.onAdShow();
                }

                /**
                 * 广告点击
                 */
                @Override
                public void onAdVideoBarClick() {
                    i("RewardVideo --> onAdVideoBarClick");
                    mRewardCallback.onAdClicked();
                }

                /**
                 * 广告关闭
                 */
                @Override
                public void onAdClose() {
                    i("RewardVideo --> onAdClose");
                    mRewardCallback.onAdClosed();
                }

                /**
                 * 广告播放完成
                 */
                @Override
                public void onVideoComplete() {
                    i("RewardVideo --> onVideoComplete");
                    mRewardCallback.onAdComplete();
                }

                @Override
                public void onVideoError() {
                    e("RewardVideo --> onVideoError");
                    mRewardCallback.onAdFailed();
                }

                /**
                 * 奖励校验结果回调，只记录日志
                 *
                 * @param rewardVerify 是否有效
                 * @param rewardAmount 奖励数量
                 * @param rewardName   奖励名称
                 * @param errorCode    错误码
                 * @param errorMsg     错误信息
                 */
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    // Only logged; the caller learns of a reward through onRewardArrived.
                    i("RewardVideo --> onRewardVerify, 已废弃:" + logString);
                }

                /**
                 * 奖励发放回调
                 *
                 * @param isRewardValid 是否到达发激励的条件
                 * @param rewardType    奖励类型
                 * @param extraInfo     激励的额外信息
                 */
                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    String logString = "isRewardValid:" + isRewardValid + " rewardType:" + rewardType;
                    i("RewardVideo --> onRewardArrived:" + logString);
                    // The validity flag, type and extra Bundle are passed through unchanged.
                    mRewardCallback.onRewardArrived(isRewardValid, rewardType, extraInfo);
                }

                /**
                 * 展示视频过程中，跳过视频回调
                 */
                @Override
                public void onSkippedVideo() {
                    i("RewardVideo --> onSkippedVideo");
                    mRewardCallback.onAdSkipped();
                }
            };
        }

        // The request is asynchronous; results arrive later on mRewardVideoAdListener.
        mTTAdNative.loadRewardVideoAd(adSlot, mRewardVideoAdListener);
    }

    private void handleAd(TTRewardVideoAd ad, TTAdCallbackAdapter callback) {
        // If an earlier ad is still unshown, the new one is ignored and no onAdLoaded is sent, so
        // a caller waiting for that callback needs showRewardAd or Destroy to free the slot before
        // loading again.
        if (this.mTTRewardVideoAd == null) {
            callback.onAdLoaded();

            this.mTTRewardVideoAd = ad;
            this.mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
        }
    }

    /**
     * 展示激励视频广告
     */
    public void showRewardAd() {
        if (mTTRewardVideoAd != null) {
            //该方法直接展示广告
            mTTRewardVideoAd.showRewardVideoAd((Activity) context);
            // Cleared right after showing so the same ad is not shown twice and the next handleAd
            // can store a fresh one.
            mTTRewardVideoAd = null;
        } else {
            e("RewardAd( --> 请先加载广告或等待广告加载完毕后再展示广告");
        }
    }


    //--------------------BannerAd广告------------------------------------
    private TTAdNative.NativeExpressAdListener mBannerAdListener;
    /**
     * 信息流广告的容器
     */
    private FrameLayout mExpressContainer;
    /**
     * The loaded banner waiting for showBannerAd; a newer load destroys and replaces it.
     */
    private TTNativeExpressAd mTTBannerAd;
    /**
     * The banner last rendered by showBannerAd, destroyed by the next show or by Destroy.
     */
    private TTNativeExpressAd mShownBannerAd;
    private TTNativeExpressAd.ExpressAdInteractionListener mBannerInteractionListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    /**
     * The callback of the latest loadBannerAd; the listeners below are built once and report to it.
     */
    private TTAdCallbackAdapter mBannerCallback;

    /**
     * Asks for one banner at full screen width in dp, with the height taken from
     * UIUtils.getScreenHeightDp and zoomHeightValue; like the reward path, listeners are built
     * once and report to mBannerCallback.
     */
    public void loadBannerAd(String posBannerId, float zoomHeightValue, final TTAdCallbackAdapter callback) {
        mBannerCallback = callback;
        // Created once per Activity and added over its content, full width and anchored to the
        // bottom; later loads reuse it until init is given another Activity.
        if (mExpressContainer == null || mExpressContainer.getContext() != context) {
            mExpressContainer = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Puts the banner at the bottom of the Activity over its existing content.
            layoutParams.gravity = Gravity.BOTTOM;
            // Transparent so the area is invisible while no banner view is inside.
            mExpressContainer.setBackgroundColor(Color.TRANSPARENT);
            ((Activity) context).addContentView(mExpressContainer, layoutParams);
        }

        // Only one ad is requested, and the load listener uses just the first of the list.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posBannerId)
                //期望模板广告view的size,单位dp
                .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(context), UIUtils.getScreenHeightDp(context, zoomHeightValue))
                .setAdCount(1)
                .build();

        if (mBannerAdListener == null) {
            mBannerAdListener = new TTAdNative.NativeExpressAdListener() {
                /**
                 * 加载广告出错回调
                 * @param code
                 * @param message
                 */
                @Override
                public void onError(int code, String message) {
                    e("BannerAd --> onError: " + code + ", " + message);
                    if (mExpressContainer != null) {
                        // Empties the container so a failed load does not leave an older banner on
                        // screen.
                        mExpressContainer.removeAllViews();
                    }

                    mBannerCallback.onAdFailed();
                }

                /**
                 * 加载广告成功回调
                 * @param ads
                 */
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // An empty result returns without any callback, so the caller gets neither
                    // onAdLoaded nor onAdFailed.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }

                    // A banner loaded earlier but never shown is destroyed before its slot is
                    // reused.
                    if (mTTBannerAd != null) {
                        mTTBannerAd.destroy();
                    }

                    //广告请求成功，设置监听
                    i("BannerAd --> onNativeExpressAdLoad");
                    mTTBannerAd = ads.get(0);

                    // Slide interval is 30 * 1000, that is 30000.
                    mTTBannerAd.setSlideIntervalTime(30 * 1000);

                    // Both listeners are created later in the same loadBannerAd call, but this
                    // load event arrives only after loadBannerExpressAd at its end, so they are
                    // set by then.
                    mTTBannerAd.setExpressInteractionListener(mBannerInteractionListener);
                    // The dislike dialog is bound to the init context, which again must be an
                    // Activity for this cast.
                    mTTBannerAd.setDislikeCallback((Activity) context, mDislikeCallback);

                    mBannerCallback.onAdLoaded();
                }
            };
        }

        if (mBannerInteractionListener == null) {
            mBannerInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    i("BannerAd --> onAdClicked");
                    mBannerCallback.onAdClicked();
                }

                @Override
                public void onAdShow(View view, int type) {
                    i("BannerAd --> onAdShow");
                    mBannerCallback.onAdShow();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    e("BannerAd --> onRenderFail:" + code + ", " + msg);

                    mBannerCallback.onAdFailed();
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    i("BannerAd --> onRenderSuccess：" + width + "," + height);
                    // A successful render is reported to the caller as onAdComplete.
                    mBannerCallback.onAdComplete();

                    //返回view的宽高 单位 dp
                    if (mExpressContainer != null) {
                        // Clearing before adding keeps at most one banner view in the container.
                        mExpressContainer.removeAllViews();
                        mExpressContainer.addView(view);
                    }
                }
            };
        }
        if (mDislikeCallback == null) {
            mDislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    i("Dislike --> onShow");
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    i("Dislike --> onSelected:" + position + ", " + value);
                    //用户选择不喜欢原因后，移除广告展示
                    if (mExpressContainer != null) {
                        // After the user picks a dislike reason, the banner view is removed and
                        // the caller is told the ad closed.
                        mExpressContainer.removeAllViews();
                    }

                    if (enforce) {
                        i("Dislike --> 模版Banner 穿山甲sdk强制将view关闭了");
                    }

                    mBannerCallback.onAdClosed();
                }

                @Override
                public void onCancel() {
                    i("Dislike --> onCancel");
                }
            };
        }
        // Asynchronous; mBannerAdListener receives the result.
        mTTAdNative.loadBannerExpressAd(adSlot, mBannerAdListener);
    }

    public void showBannerAd() {
        if (mTTBannerAd != null) {
            // render leads to onRenderSuccess or onRenderFail on the interaction listener; the
            // view enters the container only on success.
            mTTBannerAd.render();
            if (mShownBannerAd != null) {
                // The previously shown banner is destroyed here; its view stays in the container
                // until a successful render or a failure clears it.
                mShownBannerAd.destroy();
            }
            // Moved to mShownBannerAd after rendering, so each showBannerAd needs its own load.
            mShownBannerAd = mTTBannerAd;
            // After the move, a second showBannerAd without a new load only logs the error below.
            mTTBannerAd = null;
        } else {
            e("BannerAd --> 请先加载广告或等待广告加载完毕后再展示广告");
        }
    }

    /**
     * 释放广告数据，释放广告容器
     */
    public void Destroy() {
        // The reward ad is released through its mediation manager when one exists, and dropped
        // either way so that the next load can store a new one.
        if (mTTRewardVideoAd != null && mTTRewardVideoAd.getMediationManager() != null) {
            // The reward ad is released through its mediation manager only when it returns one.
            mTTRewardVideoAd.getMediationManager().destroy();
        }
        mTTRewardVideoAd = null;
        if (mExpressContainer != null) {
            // Removes any banner view from the container; the container itself stays in the
            // Activity and is reused by the next load for the same Activity.
            mExpressContainer.removeAllViews();
        }
        // Both the waiting and the shown banner are destroyed and cleared, so the next load and
        // show start from empty slots.
        if (mTTBannerAd != null) {
            mTTBannerAd.destroy();
            mTTBannerAd = null;
        }
        if (mShownBannerAd != null) {
            mShownBannerAd.destroy();
            mShownBannerAd = null;
        }
    }

    /**
     * 设置广告的自定义控制开关
     *
     * @return
     */
    private static TTCustomController getTTCustomController() {
        // Every override returns the superclass value, so this controller, including its privacy
        // config, behaves like a default TTCustomController.
        return new TTCustomController() {
            /**
             * 是否允许SDK主动使用ACCESS_WIFI_STATE权限
             */
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            /**
             * wifi mac地址信息
             */
            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            /**
             * 是否允许SDK主动使用WRITE_EXTERNAL_STORAGE权限
             */
            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            /**
             * OAID信息
             */
            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            /**
             * 是否允许SDK主动使用ANDROID_ID
             */
            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            /**
             * ANDROID_ID信息
             */
            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {

                // Same here: both flags return the superclass values.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
        };
    }


    /**
     * Turns the reward ad type code into a log label; for example 1 gives "Playable激励视频，type=1",
     * and any code other than 0, 1 or 2, such as 5, falls to the default label.
     */
    private String getAdType(int type) {
        switch (type) {
            case 0:
                return "普通激励视频，type=" + type;
            case 1:
                return "Playable激励视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }

    private void i(String msg) {
        // Info messages are logged only in debug mode, as set by init.
        if (isDebug) {
            Log.i("moyoisdk", "TTAdClient:" + msg);
        }
    }

    private void e(String msg) {
        // Errors are logged whatever the debug flag, so failures show even in release use.
        Log.e("moyoisdk", "TTAdClient:" + msg);
    }

}
