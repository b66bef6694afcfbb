/*
 * Notice for guest accounts with continue and bind-phone buttons and a "don't show again" box. The
 * box saves visitor_notice_no_show immediately on every change, not when the dialog closes. Either
 * button dismisses the dialog; only bind then opens an AttachCellphoneDialog for the same Activity
 * and user functions, with no update listener set.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.utils.Utils;

/**
 * 游客提示: 继续游戏或绑定手机, 可勾选"不再提示"
 */
public class VisitorConfirmDialog extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Activity mActivity;
    private IUserFunction mUserFunction;

    public VisitorConfirmDialog(Activity activity, IUserFunction userFunction) {
        super(activity);
        mActivity = activity;
        mUserFunction = userFunction;
        // Only outside taps are blocked; back still closes it and leaves the saved flag as it was.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_visitor_confirm"));

        CheckBox noShow = (CheckBox) findViewById(Utils.getId(getContext(), "visitor_no_show"));
        Button continueBtn = (Button) findViewById(Utils.getId(getContext(), "visitor_continue"));
        Button bindBtn = (Button) findViewById(Utils.getId(getContext(), "visitor_bind"));

        noShow.setOnCheckedChangeListener(this);
        continueBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // IdentificationDialog读取: "1"不再提示, "0"照常提示
        Utils.saveLocation(getContext(), "visitor_notice_no_show", isChecked ? "1" : "0");
    }

    @Override
    public void onClick(View v) {
        // Dismissed for any click, so continue needs no branch of its own.
        dismiss();
        if (v.getId() == Utils.getId(getContext(), "visitor_bind")) {
            // The bind dialog gets the binding title and no update listener.
            AttachCellphoneDialog dialog = new AttachCellphoneDialog(mActivity, mUserFunction,
                    Utils.getStringId(mActivity, "jy_attach_cellphone_binding"));
            dialog.show();
        }
    }
}
