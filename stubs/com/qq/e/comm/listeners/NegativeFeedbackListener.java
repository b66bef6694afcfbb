package com.qq.e.comm.listeners;

/**
 * Stand-in for GDT's NegativeFeedbackListener (no ad network behind it), written from this
 * project's callers.
 */
public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
