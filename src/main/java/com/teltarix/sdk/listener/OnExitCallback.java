/*
 * Two outcomes of an exit prompt: confirmed or cancelled.
 */
package com.teltarix.sdk.listener;

public interface OnExitCallback {
    void onExitConfirm();
    void onExitCancel();
}
