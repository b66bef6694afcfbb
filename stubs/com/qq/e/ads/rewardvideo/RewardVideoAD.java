package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

/**
 * Stand-in for GDT's RewardVideoAD (no ad network behind it), written from this project's callers.
 * loadAD delivers a blank placeholder on the main looper (an error when the pos id is empty); the
 * ad is valid until shown or 30 minutes after loading; showAD reports show, complete, reward, close.
 */
public class RewardVideoAD {

    private static final long EXPIRE_MS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private long loadedAt;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    // 替身没有投诉入口
    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(-1, "pos id is empty"));
                    return;
                }
                loaded = true;
                loadedAt = SystemClock.elapsedRealtime();
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean isValid() {
        return loaded && SystemClock.elapsedRealtime() - loadedAt < EXPIRE_MS;
    }

    public void showAD() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward(new HashMap<String, Object>());
                listener.onADClose();
            }
        });
    }
}
