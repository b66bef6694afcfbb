/*
 * Each showPopup call builds a fresh vertical list of saved accounts and drops it down under the
 * account field in a PopupWindow as wide as that field. Picking a row passes its User to
 * IUserFunction.fillUser and closes the popup. The delete button passes it to
 * IUserFunction.removeUser and removes only that row, leaving the popup open. The caller supplies
 * the users list, so its order is the order shown.
 */
package com.teltarix.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltarix.sdk.framework.IUserFunction;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.utils.Utils;

import java.util.List;

/**
 * 账号输入框下方的已保存账号列表: 点选填入账号, 删除按钮移除账号
 */
public class AccountPopup {

    private Context mContext;
    private IUserFunction mUserFunction;
    /**
     * Replaced on each showPopup; row listeners read this field when tapped, so they close the
     * most recently shown popup.
     */
    private PopupWindow mPopupWindow;

    public AccountPopup(Context context, IUserFunction userFunction) {
        mContext = context;
        mUserFunction = userFunction;
    }

    public void showPopup(EditText anchor, List<User> users) {
        final LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // An empty users list still shows a popup, with no rows in it.
        for (final User user : users) {
            final View row = inflater.inflate(Utils.getLayoutId(mContext, "jy_item_accounts"), list, false);
            TextView account = (TextView) row.findViewById(Utils.getId(mContext, "text_account"));
            ImageButton delete = (ImageButton) row.findViewById(Utils.getId(mContext, "button_delete"));
            account.setText(user.getUsernameDisplay());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserFunction.fillUser(user);
                    mPopupWindow.dismiss();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserFunction.removeUser(user);
                    list.removeView(row);
                }
            });
            list.addView(row);
        }

        // anchor.getWidth() is 0 if the field has not been laid out yet. The last argument makes
        // the popup focusable, which together with the background and outside-touchable settings
        // lets a touch outside close it.
        mPopupWindow = new PopupWindow(list, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(anchor);
    }
}
