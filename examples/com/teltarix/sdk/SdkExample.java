/*
 * Drives the SDK end to end under Robolectric: it starts a local ApiServer, writes its URL into
 * the app's metadata and installs a package entry, then walks GameActivity through login,
 * real-name entry, a second login, two payments, account switch, update check, floating user
 * centre, two ad clients, logout and exit. Each step clicks views found by resource name and then
 * runs the main looper. The callbacks of the steps being waited on set the static done flag, which
 * waitFor polls, so done must be cleared before each such step starts. lastUser carries the login
 * result into the sandbox step.
 */
package com.teltarix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltarix.sdk.ad.GDTSDKClient;
import com.teltarix.sdk.ad.TTAdCallbackAdapter;
import com.teltarix.sdk.ad.TTAdClient;
import com.teltarix.sdk.listener.OnExitCallback;
import com.teltarix.sdk.listener.OnRealCallback;
import com.teltarix.sdk.listener.OnUserExchangeListener;
import com.teltarix.sdk.listener.OnUserLoginListener;
import com.teltarix.sdk.listener.OnUserLogoutListener;
import com.teltarix.sdk.listener.PayCallback;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.pay.IPay;
import com.teltarix.sdk.service.FloatViewService;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The SDK's start: a game's Activity does its part (init, listeners, WeChat login, real-name, pay,
 * switch account, update check, user centre, ads, logout, exit)
 * against the account server stand-in on this machine, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Raw user string from the last onLoginComplete; User.parse reads the username from it before
     * the second login.
     */
    static String lastUser;
    /**
     * Set true by the callback of the current step; the test clears it before each step and
     * waitFor polls it.
     */
    static boolean done;

    /**
     * Host Activity whose onCreate initialises the SDK with app id "1001", registers both
     * listeners and then starts login, so the login dialog is already pending when setup()
     * returns; the listeners come first so the login result has somewhere to go.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TeltarixSdk.init(this, "1001");
            TeltarixSdk.setLoginAccountListener(new OnUserLoginListener() {
                @Override
                public void onLoginComplete(boolean success, String user) {
                    System.out.println("onLoginComplete " + success + " " + user);
                    lastUser = user;
                    done = true;
                }
            });
            TeltarixSdk.setLogoutListener(new OnUserLogoutListener() {
                @Override
                public void onLogoutComplete(boolean success, String username) {
                    System.out.println("onLogoutComplete " + success + " " + username);
                }
            });
            TeltarixSdk.login(this);
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take any free port; getUrl gives the address actually bound.
        ApiServer server = ApiServer.start(0);
        // Built but never set up; it serves only to reach the package manager and the package
        // name.
        Activity probe = Robolectric.buildActivity(Activity.class).get();
        // The address goes into the app's metadata under "serverUrl" before GameActivity is
        // created, so init in its onCreate can already see it.
        shadowOf(probe.getPackageManager()).getInternalMutablePackageInfo(probe.getPackageName())
                .applicationInfo.metaData.putString("serverUrl", server.getUrl());
        // A package entry named "com.tencent.mm" is installed before the login dialog opens and
        // its wx button is clicked.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(probe.getPackageManager()).installPackage(wechat);

        done = false;
        // setup() runs onCreate, which calls init and login.
        final Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        Dialog login = ShadowDialog.getLatestDialog();
        // The agreement box is ticked before the login button is clicked.
        click(login, "torrarel_agree_check");
        click(login, "torrarel_login_wx");
        // Returns once onLoginComplete sets done, or after ten seconds.
        waitFor();

        done = false;
        TeltarixSdk.realNameRegister(game, new OnRealCallback() {
            @Override
            public void onRealSuc() {
                System.out.println("onRealSuc age " + Utils.getInt(game, "age"));
                done = true;
            }
        });
        idle();
        // The newest dialog is the real-name form; both inputs are filled before its submit button
        // is clicked.
        Dialog real = ShadowDialog.getLatestDialog();
        ((EditText) find(real, "id_name_input")).setText("张三");
        ((EditText) find(real, "id_card_input")).setText("110101199001011234");
        click(real, "id_reallyName");
        waitFor();

        // make the account a sandbox account; logging in again (auto-login) saves it as one
        server.makeSandboxUser(User.parse(lastUser).getUsername());
        done = false;
        TeltarixSdk.login(game);
        waitFor();

        PayCallback payCallback = new PayCallback() {
            @Override
            public void onPayResult(int code, String msg) {
                System.out.println("onPayResult " + code + " " + msg);
                done = true;
            }
        };
        // Round 0 pays with the first entry of the pay list and round 1 with the second; each
        // round gets its own order id, "order0" and "order1".
        for (int method = 0; method < 2; method++) {
            PayParams params = new PayParams();
            params.setPrice("600");
            params.setSubject("60钻石");
            params.setBody("60钻石");
            params.setOrder("order" + method);
            done = false;
            TeltarixSdk.pay(game, params, payCallback);
            // The order dialog only appears after a server round trip, so the looper is run until
            // the newest dialog contains a pay_list view; find returns null until then.
            while (!(ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog(), "pay_list") != null)) {
                idle();
                Thread.sleep(20);
            }
            Dialog order = ShadowDialog.getLatestDialog();
            ListView list = (ListView) find(order, "pay_list");
            System.out.println("order dialog: " + list.getCount() + " pay methods, "
                    + ((TextView) find(order, "pay_amount")).getText() + ", paying with "
                    + ((IPay) list.getItemAtPosition(method)).getPayName());
            // Clicking the adapter's view at index method selects that pay method;
            // order_detail_pay then pays with it.
            list.performItemClick(list.getAdapter().getView(method, null, list), method, method);
            click(order, "order_detail_pay");
            waitFor();
        }

        // switch account: the login screen; closing it tells the exchange listener
        TeltarixSdk.setExchangeAccountListener(new OnUserExchangeListener() {
            @Override
            public void onExchangeComplete(boolean success, String user) {
                System.out.println("onExchangeComplete " + success + " " + user);
            }
        });
        // exchange opens the login screen; cancelling it stands in for the user closing it.
        TeltarixSdk.exchange(game);
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();

        // update check: the server has a newer version
        server.setLatestVersion(2, server.getUrl() + "/game.apk");
        TeltarixSdk.checkUpdate(game);
        while (ShadowAlertDialog.getLatestAlertDialog() == null) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("update dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // floating user centre (the host binds the service)
        FloatViewService floatService = Robolectric.setupService(FloatViewService.class);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, FloatViewService.class), floatService.onBind(null));
        // Overlay permission is granted so the floating view can be added.
        ShadowSettings.setCanDrawOverlays(true);
        TeltarixSdk.checkFloatPermission();
        idle();
        TeltarixSdk.showUserCenter();
        // The window manager shadow lists every view added through it; shown becomes true if any
        // of them contains jy_floatview_icon.
        ShadowWindowManagerImpl windows = Shadow.extract(floatService.getSystemService(Context.WINDOW_SERVICE));
        boolean shown = false;
        for (android.view.View view : windows.getViews()) {
            shown |= view.findViewById(Utils.getId(game, "jy_floatview_icon")) != null;
        }
        // Hidden only after the check, so shown reflects the state while the centre was visible.
        TeltarixSdk.hideUserCenter();
        System.out.println("user centre shown: " + shown);

        TTAdCallbackAdapter ads = new TTAdCallbackAdapter() {
            @Override public void onAdLoaded() { System.out.println("ad onAdLoaded"); }
            @Override public void onAdShow() { System.out.println("ad onAdShow"); }
            @Override public void onAdComplete() { System.out.println("ad onAdComplete"); }
            @Override public void onRewardArrived(boolean valid, int amount, Bundle extra) { System.out.println("ad onRewardArrived " + valid); }
            @Override public void onAdClosed() { System.out.println("ad onAdClosed"); }
            @Override public void onAdFailed() { System.out.println("ad onAdFailed"); }
        };
        // Each ad client is initialised, asked to load a reward ad and a banner with the same
        // callback, the looper is run so loads finish, then both ads are shown.
        TTAdClient tt = TTAdClient.getInstance();
        tt.init(game, "5001", 1, true);
        tt.loadRewardAd("reward", ads);
        tt.loadBannerAd("banner", 0.15f, ads);
        idle();
        tt.showRewardAd();
        tt.showBannerAd();
        idle();
        GDTSDKClient gdt = GDTSDKClient.getInstance();
        gdt.init(game, "1101", true, false);
        gdt.loadRewardAd("reward", ads);
        gdt.loadBannerAd("banner", 0.15f, ads);
        idle();
        gdt.showRewardAd();
        gdt.showBannerAd();
        idle();

        // After logout, exit opens a dialog; clicking exit_ok confirms it, and the server is
        // stopped last.
        TeltarixSdk.logout(game);
        TeltarixSdk.exit(game, new OnExitCallback() {
            @Override public void onExitConfirm() { System.out.println("onExitConfirm"); }
            @Override public void onExitCancel() { System.out.println("onExitCancel"); }
        });
        idle();
        click(ShadowDialog.getLatestDialog(), "exit_ok");
        server.stop();
    }

    /**
     * Resolves the id from its resource name in the dialog's context; returns null when the dialog
     * has no such view.
     */
    private static android.view.View find(Dialog dialog, String id) {
        return dialog.findViewById(Utils.getId(dialog.getContext(), id));
    }

    /**
     * The looper is run after the click so work the click posts is done before the next step.
     */
    private static void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
        idle();
    }

    /**
     * Runs every task currently due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // answers come from background HTTP threads
    private static void waitFor() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
