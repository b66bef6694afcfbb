/*
 * Reports a finished login with a success flag and a user string.
 */
package com.teltarix.sdk.listener;

public interface OnUserLoginListener {
    void onLoginComplete(boolean success, String user);
}
