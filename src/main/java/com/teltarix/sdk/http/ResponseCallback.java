/*
 * Receives one Response; HttpRequest-based callers may be handed null when no reply came back.
 */
package com.teltarix.sdk.http;

public interface ResponseCallback<T> {
    void onCallback(Response<T> response);
}
