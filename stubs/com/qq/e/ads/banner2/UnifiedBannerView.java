package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for GDT's UnifiedBannerView (no ad network behind it), written from this project's
 * callers. The view itself is the blank placeholder banner; loadAD answers on the main looper
 * (an error when the pos id is empty) and a received banner stays valid until destroy.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean loaded;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    // 只有一个占位广告, 无需刷新
    public void setRefresh(int seconds) {
    }

    // 替身没有投诉入口
    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(posId);
                if (loaded) {
                    listener.onADReceive();
                } else {
                    listener.onNoAD(new AdError(-1, "pos id is empty"));
                }
            }
        });
    }

    public boolean isValid() {
        return loaded;
    }

    // 释放已收到的广告并从屏幕上取下; 要再展示须重新加载
    public void destroy() {
        loaded = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
