/*
 * Follows the floating user-center window from the permission request to teardown. The service is
 * created by Robolectric and registered for bindService, so the SDK's bind receives its binder,
 * and the shadow of the window manager lists the views the service adds. While overlay permission
 * is denied, a dialog sends the user to system settings. Once the permission is granted,
 * onActivityResult starts the service. showUserCenter adds the float view, whose menu opens the
 * account dialog and two web pages. exit followed by destory stops and unbinds the service.
 */
package com.teltarix.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.teltarix.sdk.SdkTestBase;
import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.dlg.LoginSimpleDialog;
import com.teltarix.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatViewServiceTest extends SdkTestBase {

    private ShadowWindowManagerImpl windows;

    @Test
    public void permissionThenFloatShowsHidesAndOpensItsMenu() {
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        // Without this registration, bindService would find no service to hand the SDK.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), service.onBind(null));
        // The shadow of the service's window manager, whose added views floatView() searches.
        windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        TeltarixSdk.init(activity, "appid");

        // 无权限: 弹框询问, 确定打开系统设置; 授权后onActivityResult再检查, 启动并绑定服务
        ShadowSettings.setCanDrawOverlays(false);
        TeltarixSdk.checkFloatPermission();
        // Pressing the positive button is what starts the settings activity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Permission is granted first, so the check run on the result passes. The request code
        // taken from the started intent is passed back, so the SDK matches the result to its own
        // request.
        TeltarixSdk.onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        idle();
        assertEquals(FloatViewService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        TeltarixSdk.showUserCenter();
        View floatView = floatView();
        tapMenu(floatView, "jy_floatview_account");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSimpleDialog);
        tapMenu(floatView, "jy_floatview_policy");
        assertEquals("file:///android_asset/policy.html", lastWebPage());
        tapMenu(floatView, "jy_floatview_feedback");
        assertEquals("http://support.example/mobile/sds", lastWebPage());

        TeltarixSdk.hideUserCenter();
        // Once the view is hidden, no window holds the icon, so floatView() returns null.
        assertNull(floatView());

        // exit, then destory as the game ends: the service is still stopped and unbound
        TeltarixSdk.exit(activity);
        TeltarixSdk.destory();
        assertEquals(FloatViewService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Exactly one service connection has been unbound.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    private int id(String name) {
        return Utils.getId(activity, name);
    }

    /**
     * Returns the first window root that contains the float icon, or null when no such view is
     * added.
     */
    private View floatView() {
        for (View view : windows.getViews()) {
            if (view.findViewById(id("jy_floatview_icon")) != null) {
                return view;
            }
        }
        return null;
    }

    private void tapMenu(View floatView, String item) {
        // The icon is tapped on every call, and the menu must be visible before the item is
        // tapped.
        floatView.findViewById(id("jy_floatview_icon")).performClick();
        assertEquals(View.VISIBLE, floatView.findViewById(id("jy_floatview_menu")).getVisibility());
        floatView.findViewById(id(item)).performClick();
        idle();
    }

    private String lastWebPage() {
        // Web pages open in the latest dialog's WebView, and the shadow reports the URL it loaded
        // last.
        WebView webView = ShadowDialog.getLatestDialog().findViewById(id("torrarel_common_webview"));
        return shadowOf(webView).getLastLoadedUrl();
    }
}
