package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's TTAdDislike (no ad network behind it), written from this project's callers.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
