/*
 * Argument-free signal that user information changed, carrying no data itself.
 */
package com.teltarix.sdk.listener;

public interface OnUserInfoUpdateListener {
    void update();
}
