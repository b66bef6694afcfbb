/*
 * Opens a WebViewDialog on a bundled HTML asset: policy true shows the privacy policy page and
 * false the user agreement, each titled from its own string resource. The dialog is shown at once,
 * so the context must be able to show one.
 */
package com.teltarix.sdk.dlg;

import android.content.Context;

import com.teltarix.sdk.utils.Utils;

/**
 * 隐私政策 / 用户协议页面(assets中的html)
 */
public class PolicyWebView {

    public static void initCommon(Context context, boolean policy) {
        WebViewDialog.Params params = new WebViewDialog.Params();
        if (policy) {
            params.setTitle(context.getString(Utils.getStringId(context, "torrarel_privacy_policy")));
            params.setUrl("file:///android_asset/policy.html");
        } else {
            params.setTitle(context.getString(Utils.getStringId(context, "torrarel_user_agreement")));
            params.setUrl("file:///android_asset/agreement.html");
        }

        WebViewDialog dialog = new WebViewDialog(context, params);
        dialog.show();
    }
}
