/*
 * Asks the user to confirm exiting, in a dialog that back and outside touches cannot cancel. Both
 * the confirm and cancel buttons dismiss it and then report the choice to an optional
 * OnExitCallback. onCreate resolves the layout and view ids by name, then widens the window.
 */
package com.teltarix.sdk.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltarix.sdk.listener.OnExitCallback;
import com.teltarix.sdk.utils.Utils;

public class ExitDialog extends Dialog implements View.OnClickListener {

    private OnExitCallback mOnExitCallback;

    private ImageView mExitImage;

    public ExitDialog(Context context) {
        super(context);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    public void setOnExitCallback(OnExitCallback callback) {
        mOnExitCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, because window features cannot be changed once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(Utils.getLayoutId(getContext(), "jy_dialog_exit"));

        mExitImage = (ImageView) findViewById(Utils.getId(getContext(), "exit_image"));

        View ok = findViewById(Utils.getId(getContext(), "exit_ok"));
        View cancel = findViewById(Utils.getId(getContext(), "exit_cancel"));

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        updateWindow();
    }

    private void updateWindow(){
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The width is 85% of the screen width, truncated, so a display 1080 px wide gives 918 px.
        attrs.width = (int)(dm.widthPixels * 0.85f);
        window.setAttributes(attrs);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Utils.getId(getContext(), "exit_ok")) {
            // The dialog is dismissed first, and the callback is skipped when none has been set.
            this.dismiss();

            if (mOnExitCallback != null) {
                mOnExitCallback.onExitConfirm();
            }
        } else if (v.getId() == Utils.getId(getContext(), "exit_cancel")) {
            this.dismiss();

            if (mOnExitCallback != null) {
                mOnExitCallback.onExitCancel();
            }
        }
    }
}
