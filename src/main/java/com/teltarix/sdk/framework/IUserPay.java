/*
 * Payment entry that takes order parameters and a callback for the result.
 */
package com.teltarix.sdk.framework;

import com.teltarix.sdk.listener.PayCallback;
import com.teltarix.sdk.params.PayParams;

public interface IUserPay {
    void pay(PayParams params, PayCallback callback);
}
