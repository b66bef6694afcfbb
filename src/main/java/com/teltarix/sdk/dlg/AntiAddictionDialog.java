/*
 * Shows a modal notice of how much play time the logged-in user has left today. onCreate binds the
 * views and calls loadNonageInfo, which asks the user request for nonage info and posts the answer
 * to the main thread through mHandler before showNonageInfo fills in the texts. showNonageInfo
 * sets mHasTime and onClick reads it: with time left the button only closes the dialog, otherwise
 * it also logs out and finishes the host Activity. The constructor casts the context, so it must
 * be an Activity.
 */
package com.teltarix.sdk.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.Nonage;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.Utils;

/**
 * 未成年人防沉迷提示: 查询今日剩余游戏时间; 时间用完(或查询失败)时确定即退出游戏
 */
public class AntiAddictionDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private IUserFunction mUserFunction;
    private Handler mHandler;

    private TextView mTipText;
    private TextView mTimeText;
    private Button mConfirmBtn;

    // 收到有剩余时间的应答前按无剩余时间处理
    private boolean mHasTime = false;

    public AntiAddictionDialog(Context context, IUserFunction userFunction) {
        super(context);
        mActivity = (Activity) context;
        mUserFunction = userFunction;
        // Handler on the Activity's main looper, so answers from other threads can update views.
        mHandler = new Handler(mActivity.getMainLooper());
        // Neither back nor an outside tap can close it, so the confirm button is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // requestFeature must run before content is set, which happens in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(getContext(), "torrarel_dialog_antiaddiction"));

        mTipText = (TextView) findViewById(Utils.getId(getContext(), "anti_tip"));
        mTimeText = (TextView) findViewById(Utils.getId(getContext(), "anti_time"));
        mConfirmBtn = (Button) findViewById(Utils.getId(getContext(), "anti_confirm"));
        mConfirmBtn.setOnClickListener(this);

        loadNonageInfo();
    }

    private void loadNonageInfo() {
        User user = mUserFunction.loadLoginUser();
        // 未登录时(如登录前的实名认证)查不到时长, 按查询失败处理
        if (user == null) {
            showNonageInfo(null);
            return;
        }
        mUserFunction.getUserRequest().nonageInfo(user.getId(), new ResponseCallback<Nonage>() {
            @Override
            public void onCallback(final Response<Nonage> response) {
                // 应答可能来自后台线程
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNonageInfo(response);
                    }
                });
            }
        });
    }

    private void showNonageInfo(Response<Nonage> response) {
        // Three cases: null gives the failed tip, a code other than "00" shows the server message,
        // "00" picks the holiday or workday tip; both failure cases leave mHasTime false.
        if (response == null) {
            mTipText.setText(Utils.getStringId(getContext(), "jy_nonage_failed"));
            mTimeText.setText(Utils.getStringId(getContext(), "jy_nonage_no_time"));
        } else if (!"00".equals(response.getCode())) {
            mTipText.setText(response.getMsg());
            mTimeText.setText(Utils.getStringId(getContext(), "jy_nonage_no_time"));
        } else {
            Nonage nonage = response.getObj();
            mTipText.setText(Utils.getStringId(getContext(),
                    nonage.getIsHoliday() == 1 ? "jy_nonage_tip_holiday" : "jy_nonage_tip_workday"));
            // Only a positive value counts as time left: 30 fills the remain-time string with 30,
            // while 0 or less shows the no-time text.
            mHasTime = nonage.getRemainTime() > 0;
            if (mHasTime) {
                mTimeText.setText(getContext().getString(Utils.getStringId(getContext(), "jy_nonage_remain_time"),
                        nonage.getRemainTime()));
            } else {
                mTimeText.setText(Utils.getStringId(getContext(), "jy_nonage_no_time"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at click time and compared with the clicked view.
        if (v.getId() == Utils.getId(getContext(), "anti_confirm")) {
            dismiss();
            if (!mHasTime) {
                // 同CustomHintDialog的关闭: 注销并结束游戏界面
                TeltarixSdk.logout(mActivity);
                mActivity.finish();
            }
        }
    }
}
