/*
 * Receives the final payment code and message; PayModule calls it on the main thread.
 */
package com.teltarix.sdk.listener;

public interface PayCallback {
    void onPayResult(int code, String msg);
}
