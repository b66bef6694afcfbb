package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's TTAdConfig (no ad network behind it), written from this project's callers.
 */
public class TTAdConfig {

    String appId;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        // 替身没有调试输出, 也没有聚合(mediation)层
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
