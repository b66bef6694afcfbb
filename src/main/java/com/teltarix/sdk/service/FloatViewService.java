/*
 * Keeps an overlay window on the left edge of the screen that holds an icon and a collapsible menu
 * with account switching, policy and customer service entries. A client binds, gets this instance
 * from FloatViewServiceBinder.getService, passes a UserModule through setUserModule, and then
 * calls showFloat or hideFloat. onCreate has already built the view and its layout parameters by
 * then. Taps arrive in onClick: the icon toggles the menu, and every other entry closes it and
 * hands the action to the UserModule. The view is attached to the WindowManager only while it is
 * showing, and onDestroy detaches it.
 */
package com.teltarix.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.teltarix.sdk.dlg.PolicyWebView;
import com.teltarix.sdk.framework.UserModule;
import com.teltarix.sdk.utils.Utils;

/**
 * 悬浮用户中心: 悬浮图标, 点击展开菜单(切换账号、隐私政策、联系客服)
 */
public class FloatViewService extends Service implements View.OnClickListener {

    /**
     * Returned from every onBind; it lets a bound client reach this same service instance
     * directly.
     */
    private final IBinder mBinder = new FloatViewServiceBinder();

    /**
     * Set by setUserModule; it must be non-null before a menu entry is tapped, because onClick
     * dereferences it for those three entries.
     */
    private UserModule mUserModule;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mFloatView;
    /**
     * Child of mFloatView that holds the three entries; its visibility alone decides whether the
     * menu counts as open.
     */
    private View mMenu;

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Layouts and ids are looked up by name in the host package, so these names must exist in
        // the app that embeds the SDK.
        mFloatView = LayoutInflater.from(this).inflate(Utils.getLayoutId(this, "jy_widget_floatview"), null);
        mMenu = mFloatView.findViewById(Utils.getId(this, "jy_floatview_menu"));
        // One listener serves all four views; onClick tells them apart by comparing ids.
        mFloatView.findViewById(Utils.getId(this, "jy_floatview_icon")).setOnClickListener(this);
        mFloatView.findViewById(Utils.getId(this, "jy_floatview_account")).setOnClickListener(this);
        mFloatView.findViewById(Utils.getId(this, "jy_floatview_policy")).setOnClickListener(this);
        mFloatView.findViewById(Utils.getId(this, "jy_floatview_feedback")).setOnClickListener(this);

        // 悬浮窗口: 不抢焦点, 停在屏幕左侧中间
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    public void setUserModule(UserModule userModule) {
        mUserModule = userModule;
    }

    public void showFloat() {
        // The parent is non-null only while the view is attached to the window, so repeated calls
        // add it just once.
        if (mFloatView.getParent() == null) {
            // Adding an application overlay window needs the draw-over-other-apps permission that
            // Utils.permissionCheck and Utils.createDialog deal with.
            mWindowManager.addView(mFloatView, mLayoutParams);
        }
    }

    public void hideFloat() {
        if (mFloatView.getParent() != null) {
            // Collapsing the menu before removal makes the next showFloat start with only the icon
            // visible.
            mMenu.setVisibility(View.GONE);
            mWindowManager.removeView(mFloatView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Utils.getId(this, "jy_floatview_icon")) {
            // The icon only toggles the menu and never reaches the UserModule.
            mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }

        // Every other entry closes the menu before it acts, whether or not one of the ids below
        // matches.
        mMenu.setVisibility(View.GONE);
        // 对话框需要Activity上下文
        if (id == Utils.getId(this, "jy_floatview_account")) {
            mUserModule.switchUser();
        } else if (id == Utils.getId(this, "jy_floatview_policy")) {
            PolicyWebView.initCommon(mUserModule.getActivity(), true);
        } else if (id == Utils.getId(this, "jy_floatview_feedback")) {
            mUserModule.showCustomerService();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the overlay, if it is still attached, before the service goes away.
        hideFloat();
        super.onDestroy();
    }
}
