package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's AdSlot (no ad network behind it), written from this project's callers.
 */
public class AdSlot {

    String codeId;
    float width;
    float height;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        // 占位广告不分横竖屏
        public Builder setOrientation(int orientation) {
            return this;
        }

        // 单位dp, 渲染成功时回报
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        // 每次加载只给一个占位广告
        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
