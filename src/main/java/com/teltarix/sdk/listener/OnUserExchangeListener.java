/*
 * Reports the end of an account exchange with a success flag and a user string.
 */
package com.teltarix.sdk.listener;

public interface OnUserExchangeListener {
    void onExchangeComplete(boolean success, String user);
}
