package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Pangle's TTRewardVideoAd (no ad network behind it), written from this project's
 * callers. Showing the blank placeholder reports show, complete, reward and close on the main looper.
 */
public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public interface MediationManager {
        void destroy();
    }

    private RewardAdInteractionListener listener;

    // 0: 普通激励视频
    public int getRewardVideoAdType() {
        return 0;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardArrived(true, getRewardVideoAdType(), null);
                l.onAdClose();
            }
        });
    }

    // 替身没有聚合(mediation)层, 本项目也以useMediation(false)初始化
    public MediationManager getMediationManager() {
        return null;
    }
}
