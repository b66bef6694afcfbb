package com.bytedance.sdk.openadsdk.mediation.init;

/**
 * Stand-in for Pangle's MediationPrivacyConfig (no ad network behind it), written from this
 * project's callers: the defaults a game's config falls back to with super.
 */
public abstract class MediationPrivacyConfig {

    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return true;
    }
}
