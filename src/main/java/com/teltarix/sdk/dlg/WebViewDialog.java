/*
 * Generic web dialog with a title, a back button and a WebView that loads the URL from mParams,
 * plus a progress bar hidden once a page finishes. Params must be filled before show, because
 * onCreate reads title and URL from it. After loading starts, updateWindow sizes the window
 * relative to the screen.
 */
package com.teltarix.sdk.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltarix.sdk.utils.Utils;

/**
 * 通用网页对话框: 标题、返回按钮和加载url的WebView
 */
public class WebViewDialog extends Dialog implements View.OnClickListener {

    private Params mParams;

    private ProgressBar mProgress;
    private WebView mWebView;

    public WebViewDialog(Context context, Params params) {
        super(context);
        mParams = params;

        Window window = getWindow();
        // requestFeature must run before content is set in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_webview_common_dialog"));

        ImageView back = (ImageView) findViewById(Utils.getId(getContext(), "torrarel_common_back"));
        TextView title = (TextView) findViewById(Utils.getId(getContext(), "torrarel_common_title"));
        mProgress = (ProgressBar) findViewById(Utils.getId(getContext(), "torrarel_common_progress"));
        mWebView = (WebView) findViewById(Utils.getId(getContext(), "torrarel_common_webview"));

        back.setOnClickListener(this);
        title.setText(mParams.getTitle());

        // 页面内的跳转留在对话框里, 加载完隐藏进度条
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(mParams.getUrl());

        // Sizing runs after setContentView so the attributes apply to the laid-out window.
        updateWindow();
    }

    private void updateWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 90% of the display width and 85% of its height: a 1080x1920 screen gives 972x1632, with
        // casts truncating fractions.
        attrs.width = (int) (dm.widthPixels * 0.9f);
        attrs.height = (int) (dm.heightPixels * 0.85f);
        window.setAttributes(attrs);
    }

    @Override
    public void onClick(View v) {
        // Only the back view dismisses; other clicks are ignored.
        if (v.getId() == Utils.getId(getContext(), "torrarel_common_back")) {
            dismiss();
        }
    }

    /**
     * Plain holder of title and URL with no defaults; both are null until set.
     */
    public static class Params {

        private String mTitle;
        private String mUrl;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
