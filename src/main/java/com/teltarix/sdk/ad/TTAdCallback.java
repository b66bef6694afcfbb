package com.teltarix.sdk.ad;

import android.os.Bundle;

/**
 * Ad lifecycle events. onRewardArrived reports validity, amount and optional extras, which may be
 * null.
 */
public interface TTAdCallback {

    /**
     * Callback on loaded.
     */
    public void onAdLoaded();

    /**
     * Callback on shown.
     */
    public void onAdShow();

    /**
     * Callback on closed.
     */
    public void onAdClosed();

    /**
     * Callback on complete.
     */
    public void onAdComplete();

    /**
     * Callback on skipped.
     */
    public void onAdSkipped();

    /**
     * Callback on clicked.
     */
    public void onAdClicked();

    /**
     * Callback on failed.
     */
    public void onAdFailed();

    /**
     * Callback on rewarded.
     */
    void onRewardArrived(boolean isRewardValid, int rewardAmount, final Bundle extraInfo);
}
