/*
 * Callback with one success notification, onRealSuc, and no failure path.
 */
package com.teltarix.sdk.listener;

public interface OnRealCallback {
    void onRealSuc();
}
