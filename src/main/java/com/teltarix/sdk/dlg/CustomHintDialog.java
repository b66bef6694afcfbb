/*
 * Shows a modal hint dialog with a title, a message and one of two button sets: a single
 * acknowledge button, or a close button plus a real-name button. Callers set the content and the
 * mode through the setters before show(), which then applies them to the views that onCreate
 * inflated by resource name. Every button tap cancels the dialog first. Close, or acknowledge in
 * close-game mode, logs out, finishes the activity and exits the process, while the real-name
 * button opens an IdentificationDialog with the stored user function. In pay mode a fixed phrase
 * in the message becomes a red link that opens a nested hint dialog.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.utils.Utils;

public class CustomHintDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;

    private TextView mTitleText;

    private TextView mTipsText;
    private Button mCloseBtn;
    private Button mIKnowBtn;
    private Button mReallyNameBtn;

    private String mTitle;
    private String mTips;

    /**
     * Chooses which button set show() makes visible: true shows only the acknowledge button, false
     * shows the close and real-name buttons.
     */
    private boolean mSingleBtn = false;
    /**
     * Read only when the acknowledge button is tapped: true makes that button log out and exit the
     * way the close button does.
     */
    private boolean mIsCloseGame = false;
    private boolean mIsPay = false;

    private IUserFunction mUserFunction;
    public CustomHintDialog(Context context) {
        super(context);
        // The context must be an Activity, because it is cast here and later used to finish the
        // activity, read resources and host follow-up dialogs.
        mActivity = (Activity) context;
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        // Window features must be requested before any content view is set, and that happens later
        // in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getAttributes().gravity = Gravity.CENTER;
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        // Together with the outside-touch setting and the empty onBackPressed, this leaves the
        // buttons as the only way to close the dialog.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_custom_hint"));
        initView();
    }

    private void initView(){
        mTitleText = (TextView) findViewById(Utils.getId(getContext(), "text_title"));
        mTipsText = (TextView) findViewById(Utils.getId(getContext(), "text_content"));
        mCloseBtn = (Button) findViewById(Utils.getId(getContext(), "ic_close"));
        mIKnowBtn = (Button) findViewById(Utils.getId(getContext(), "ic_iknow"));
        mReallyNameBtn = (Button) findViewById(Utils.getId(getContext(), "ic_reallyName"));

        mCloseBtn.setOnClickListener(this);
        mIKnowBtn.setOnClickListener(this);
        mReallyNameBtn.setOnClickListener(this);
    }

    public void setCustomContent(String title, String tips){
        mTitle = title;
        mTips = tips;
    }

    /**
     * This also clears pay mode, so setPayText must be called after this method for the link to
     * appear.
     */
    public void setSingleBtn(boolean active, boolean isCloseGame){
        mSingleBtn = active;
        mIsCloseGame = isCloseGame;
        mIsPay = false;
    }

    public void setPayText(){
        mIsPay = true;
    }

    public void SetUserFunction(IUserFunction userFunction){
        mUserFunction = userFunction;
    }

    @Override
    public void show() {
        // The superclass show runs onCreate on first display, so the view fields are non-null only
        // after this call, and content is applied afterwards.
        super.show();
        if(mTitle != null){
            mTitleText.setText(mTitle);
        }
        if(mTips != null){
            if(mIsPay){
                String span = "未成年人消费限制";
                SpannableString spannableString = new SpannableString(mTips);
                // Pay tips must contain the phrase, because the link spans its first occurrence,
                // starting at its index and running for the phrase's length.
                int startIndex = mTips.indexOf(span);
                int endIndex = startIndex + span.length();

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String title = mActivity.getResources().getString(Utils.getStringId(mActivity, "jy_nonage_pay_title"));
                        String message = mActivity.getResources().getString(Utils.getStringId(mActivity, "jy_nonage_pay_desc"));
                        // The nested dialog has a single button with close-game off, so
                        // acknowledging it only closes it and leaves this dialog showing.
                        CustomHintDialog mCustomHintDialog = new CustomHintDialog(mActivity);
                        mCustomHintDialog.setCustomContent(title, message);
                        mCustomHintDialog.setSingleBtn(true, false);
                        mCustomHintDialog.show();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.RED);
                        ds.setUnderlineText(true);
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Without LinkMovementMethod the TextView would not pass taps on to the
                // ClickableSpan.
                mTipsText.setMovementMethod(LinkMovementMethod.getInstance());
                mTipsText.setText(spannableString);
            }else {
                mTipsText.setText(mTips);
            }
        }
        if(mSingleBtn){
            mIKnowBtn.setVisibility(View.VISIBLE);
            mCloseBtn.setVisibility(View.INVISIBLE);
            mReallyNameBtn.setVisibility(View.INVISIBLE);
        }else {
            mIKnowBtn.setVisibility(View.INVISIBLE);
            mCloseBtn.setVisibility(View.VISIBLE);
            mReallyNameBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // 实名认证弹框如果用户按返回键，不执行任何操作
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int close_id = Utils.getId(getContext(), "ic_close");
        int iknow_id = Utils.getId(getContext(), "ic_iknow");
        int real_name_id = Utils.getId(getContext(), "ic_reallyName");

        // Every button closes this dialog before its action runs, including the acknowledge button
        // when nothing else follows.
        cancel();
        if(id == close_id){
            TeltarixSdk.logout(mActivity);
            mActivity.finish();
            System.exit(0);
        }else if(id == iknow_id){
            if(mIsCloseGame){
                TeltarixSdk.logout(mActivity);
                mActivity.finish();
                System.exit(0);
            }
        }else if(id == real_name_id){
            // mUserFunction is whatever SetUserFunction stored, or null if that method was never
            // called.
            IdentificationDialog dialog = new IdentificationDialog(mActivity, mUserFunction);
            dialog.show();
        }

    }
}
