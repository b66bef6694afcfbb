/*
 * Reports a finished logout with a success flag and the username.
 */
package com.teltarix.sdk.listener;

public interface OnUserLogoutListener {
    void onLogoutComplete(boolean success, String username);
}
