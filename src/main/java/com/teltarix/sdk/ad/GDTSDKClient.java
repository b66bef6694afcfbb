/*
 * Wraps the GDT ad library behind one shared client that loads and shows rewarded video and bottom
 * banner ads, and turns the library's listener events into calls on a TTAdCallbackAdapter. init
 * stores the Context and options and starts the library. The load methods then create their ad
 * objects from that Context, so init must come first. Each ad type keeps one listener, built on
 * its first load, which reports to the callback passed to the latest load. The show methods
 * display a ready ad or reload one that is no longer valid, and Destroy drops both ad objects.
 */
package com.teltarix.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.teltarix.sdk.utils.Log;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GDTSDKClient {

    /**
     * Becomes false only when a show request finds the ad invalid, and stays false until the next
     * successful load. onADLoad uses it to show the ad as soon as it is ready.
     */
    private boolean rewardIsValid = true;

    private static GDTSDKClient mGDTAdClient;
    private FrameLayout mExpressContainer;
    private UnifiedBannerView mUnifiedBannerView;
    private UnifiedBannerADListener mUnifiedBannerADListener;
    private RewardVideoADListener mRewardVideoADListener;
    /**
     * The callbacks of the latest loadRewardAd and loadBannerAd; the listeners report to them.
     */
    private TTAdCallbackAdapter mRewardCallback;
    private TTAdCallbackAdapter mBannerCallback;

    private RewardVideoAD mRewardVideoAD;
    /**
     * Set only from the asynchronous start callbacks, so it stays false until the library reports
     * success. A failed start leaves init free to try again.
     */
    private boolean sInit;
    private boolean volumeOn;
    private boolean isDebug;
    /**
     * Set by init and used to create both ad types. It is cast to Activity for the banner, so
     * banners need init to have received an Activity.
     */
    private Context context;

    public static GDTSDKClient getInstance() {
        // Created on first use; later calls return the same instance.
        if (mGDTAdClient == null) {
            mGDTAdClient = new GDTSDKClient();
        }
        return mGDTAdClient;
    }

    public void init(Context context, String appId, boolean isDebug, boolean volumeOn) {
        this.context = context;
        this.isDebug = isDebug;
        this.volumeOn = volumeOn;
        doInit(context, appId);
    }

    private void doInit(Context context, String appId) {
        // After a successful start, a repeat call only logs. Until success is reported, each init
        // call initialises and starts the library again.
        if (sInit) {
            e("已经初始化GDT广告");
        } else {
            GDTAdSdk.initWithoutStart(context, appId);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    sInit = true;
                    i("初始化成功");
                }

                @Override
                public void onStartFailed(Exception e) {
                    sInit = false;
                    e("gdt onStartFailed:" + e.toString());
                }
            });
        }
    }

    public void setChannel(int channel) {
        GlobalSetting.setChannel(channel);
    }

    public void loadRewardAd(String posRewardId, final TTAdCallbackAdapter callback) {
        // The listener is built only on the first call, the ad object on the first call and again
        // after Destroy. Its position id then stays in use; the listener reports to the latest callback.
        mRewardCallback = callback;
        if (mRewardVideoADListener == null) {
            mRewardVideoADListener = new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    i("RewardVideo --> onADLoad，广告加载成功，可在此回调后进行广告展示，展示前请使用isValid()判断广告是否有效，若无效则广告将无法展示");
                    mRewardCallback.onAdLoaded();
                    // Completes a show that showRewardAd deferred. For example, showRewardAd on an
                    // expired ad sets rewardIsValid to false and reloads; this load then shows the
                    // ad once isValid confirms it, and restores the flag. A plain loadRewardAd
                    // with the flag true only reports the load.
                    if (mRewardVideoAD != null && !rewardIsValid && mRewardVideoAD.isValid()) {
                        rewardIsValid = true;
                        mRewardVideoAD.showAD();
                    }
                }

                @Override
                public void onVideoCached() {
                    i("RewardVideo --> onVideoCached，视频素材缓存成功，可在此回调后进行广告展示");
                }

                @Override
                public void onADShow() {
                    i("RewardVideo --> onADShow，激励视频广告页面展示，此后RewardVideoAD.hasShown()返回true");
                    mRewardCallback.onAdShow();
                }

                @Override
                public void onADExpose() {
                    i("RewardVideo --> onADExpose，激励视频广告曝光");
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    i("RewardVideo --> onReward, 激励视频广告激励发放，若选择了服务端验证，可以通过 ServerSideVerificationOptions#TRANS_ID 键从 map 中获取此次交易的 id；若未选择服务端验证，则不需关注 map 参数。");
                    // Always reports a valid reward with amount 0 and no extras; the library's map
                    // is not passed on.
                    mRewardCallback.onRewardArrived(true, 0, null);
                }

                @Override
                public void onADClick() {
                    i("RewardVideo --> onADClick，激励视频广告被点击");
                    mRewardCallback.onAdClicked();
                }

                @Override
                public void onVideoComplete() {
                    i("RewardVideo --> onVideoComplete，广告视频素材播放完毕");
                    mRewardCallback.onAdComplete();
                }

                @Override
                public void onADClose() {
                    i("RewardVideo --> onADClose，激励视频广告被关闭");
                    mRewardCallback.onAdClosed();
                }

                @Override
                public void onError(AdError adError) {
                    e("RewardVideo --> onError: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
                    mRewardCallback.onAdFailed();
                }
            };
        }
        if (mRewardVideoAD == null) {
            // volumeOn is read here, so a later init with a different setting affects only ads
            // created after Destroy.
            mRewardVideoAD = new RewardVideoAD(context, posRewardId, mRewardVideoADListener, volumeOn);
            mRewardVideoAD.setNegativeFeedbackListener(new NegativeFeedbackListener() {
                @Override
                public void onComplainSuccess() {
                    i("onComplainSuccess");
                }
            });
        }
        mRewardVideoAD.loadAD();
    }

    public void showRewardAd() {
        // With no earlier loadRewardAd there is no ad object, and the call does nothing.
        if (mRewardVideoAD != null) {
            if (mRewardVideoAD.isValid()) {
                rewardIsValid = true;
                mRewardVideoAD.showAD();
            } else {
                rewardIsValid = false;
                mRewardVideoAD.loadAD();
            }
        }
    }

    public void loadBannerAd(String posBannerId, final float zoomHeightValue, final TTAdCallbackAdapter callback) {
        // As with rewards, the listener is built once and reports to the latest callback. The view
        // keeps its first position id until onADClosed or Destroy drops it.
        mBannerCallback = callback;
        if (mUnifiedBannerADListener == null) {
            mUnifiedBannerADListener = new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    e("BannerAd --> onError: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
                    mBannerCallback.onAdFailed();
                }

                @Override
                public void onADReceive() {
                    i("RewardVideo --> onADReceive，广告加载成功回调，表示广告相关的资源已经加载完毕");
                    mBannerCallback.onAdLoaded();
                    // Each received banner first clears the container. The container is created
                    // once per Activity, with a white background, and attached at the bottom of
                    // the Activity content. The view itself, which holds the received ad, is added
                    // in showBannerAd.
                    if (mExpressContainer != null) {
                        mExpressContainer.removeAllViews();
                    }
                    // The container is rebuilt when init has since received another Activity, and
                    // the old one stays in the old Activity's view tree. Otherwise the existing
                    // container is reused.
                    if (mExpressContainer == null || mExpressContainer.getContext() != context) {
                        mExpressContainer = new FrameLayout(context);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                        mExpressContainer.setBackgroundColor(Color.WHITE);
                        ((Activity) context).addContentView(mExpressContainer, params);
                    }
                }

                @Override
                public void onADExposure() {
                    i("RewardVideo --> onADExposure，当广告曝光时发起的回调");
                }

                @Override
                public void onADClosed() {
                    i("RewardVideo --> onADClosed，当广告关闭时调用");
                    mBannerCallback.onAdClosed();
                    // Destroying and nulling the view makes the next loadBannerAd create a new
                    // one.
                    if (mUnifiedBannerView != null) {
                        mUnifiedBannerView.destroy();
                        mUnifiedBannerView = null;
                    }
                    if (mExpressContainer != null) {
                        mExpressContainer.removeAllViews();
                    }
                }

                @Override
                public void onADClicked() {
                    i("RewardVideo --> onADClicked，当广告点击时发起的回调，由于点击去重等原因可能和平台最终的统计数据有差异");
                    mBannerCallback.onAdClicked();
                }

                @Override
                public void onADLeftApplication() {
                    i("RewardVideo --> onADLeftApplication，由于广告点击离开 APP 时调用");
                }
            };
        }

        if (mUnifiedBannerView == null) {
            mUnifiedBannerView = new UnifiedBannerView((Activity) context, posBannerId, mUnifiedBannerADListener);
            // The view refreshes itself on an interval of 30.
            mUnifiedBannerView.setRefresh(30);
            mUnifiedBannerView.setNegativeFeedbackListener(new NegativeFeedbackListener() {
                @Override
                public void onComplainSuccess() {
                    i("onComplainSuccess");
                }
            });
        }
        mUnifiedBannerView.loadAD();
    }

    public void showBannerAd() {
        // Does nothing until a banner has been received, because the container is created in
        // onADReceive. If the view is no longer valid, it is reloaded and the container stays
        // empty. The next onADReceive does not add the view, so showBannerAd must be called again.
        if (mExpressContainer != null) {
            mExpressContainer.removeAllViews();
            if (mUnifiedBannerView != null) {
                if (mUnifiedBannerView.isValid()) {
                    mExpressContainer.addView(mUnifiedBannerView);
                } else {
                    mUnifiedBannerView.loadAD();
                }
            }
        }
    }

    public void Destroy() {
        if(mRewardVideoAD != null) {
            // Only drops the reference. The next loadRewardAd creates a new ad object with the
            // position id it is given, while the listener built earlier is reused.
            mRewardVideoAD = null;
        }

        // The banner container stays attached to the Activity, emptied, and the view is destroyed
        // so that the next loadBannerAd builds a new one.
        if (mExpressContainer != null) {
            mExpressContainer.removeAllViews();
        }
        if (mUnifiedBannerView != null) {
            mUnifiedBannerView.destroy();
            mUnifiedBannerView = null;
        }
    }

    private void i(String msg) {
        // Info logs appear only when isDebug was set by init, while e always writes.
        if (isDebug) {
            Log.i("moyoisdk", "GDTSDKClient:" + msg);
        }
    }

    private void e(String msg) {
        Log.e("moyoisdk", "GDTSDKClient:" + msg);
    }
}
