/*
 * Implements every TTAdCallback event as an empty method, so a listener subclasses this and
 * overrides only the events it handles, as SdkExample does for six of the eight.
 */
package com.teltarix.sdk.ad;

import android.os.Bundle;

/**
 * TTAdCallback with empty bodies: games override only the events they need.
 */
public class TTAdCallbackAdapter implements TTAdCallback {

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdComplete() {
    }

    @Override
    public void onAdSkipped() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardAmount, Bundle extraInfo) {
    }
}
