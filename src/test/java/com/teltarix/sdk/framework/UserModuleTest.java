/*
 * Robolectric tests of the account flows run through TeltarixSdk and UserModule against the
 * inherited test server. They cover the login screen, the prompts after login, the order of saved
 * accounts, registration, auto-login until the session expires, exchange, and logout. One Listener
 * serves all three SDK listeners and writes "kind ok text|null; " into events, so a whole callback
 * history is checked with one string. Direct requests report through keep into a queue that next()
 * reads with a timeout. Logins wait for the stored current user, then run the looper so that
 * follow-up dialogs appear.
 */
package com.teltarix.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.teltarix.sdk.SdkTestBase;
import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.dlg.AntiAddictionDialog;
import com.teltarix.sdk.dlg.AttachCellphoneDialog;
import com.teltarix.sdk.dlg.CustomHintDialog;
import com.teltarix.sdk.dlg.LoginSimpleDialog;
import com.teltarix.sdk.dlg.ProgressMsgDialog;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.listener.OnUserExchangeListener;
import com.teltarix.sdk.listener.OnUserLoginListener;
import com.teltarix.sdk.listener.OnUserLogoutListener;
import com.teltarix.sdk.loginassit.VisitorLogin;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.request.UserRequestImpl;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UserModuleTest extends SdkTestBase {

    private final StringBuilder events = new StringBuilder();
    private String lastText;
    private final BlockingQueue<Response<User>> answers = new LinkedBlockingQueue<Response<User>>();
    /**
     * Hands each answer to the queue, so next() returns them in the order they arrived.
     */
    private final ResponseCallback<User> keep = new ResponseCallback<User>() {
        @Override public void onCallback(Response<User> response) { answers.add(response); }
    };

    private class Listener implements OnUserLoginListener, OnUserExchangeListener, OnUserLogoutListener {
        @Override public void onLoginComplete(boolean ok, String json) { note("login", ok, json); }
        @Override public void onExchangeComplete(boolean ok, String json) { note("exchange", ok, json); }
        @Override public void onLogoutComplete(boolean ok, String name) { note("logout", ok, name); }

        private void note(String kind, boolean ok, String text) {
            // Only whether the text was null is recorded, so the expected strings don't depend on
            // the JSON the server builds; the text itself goes to lastText.
            events.append(kind + " " + ok + " " + (text == null ? "null" : "text") + "; ");
            lastText = text;
        }
    }

    @Test
    public void loginScreenWantsTheAgreementThenWechatLogsIn() throws Exception {
        initSdk();
        // With no saved session, login opens LoginSimpleDialog.
        TeltarixSdk.login(activity);
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen instanceof LoginSimpleDialog && screen.isShowing());
        click(screen, "torrarel_policy_click");
        assertEquals(text("torrarel_privacy_policy"), pageTitle());
        click(screen, "torrarel_user_click");
        assertEquals(text("torrarel_user_agreement"), pageTitle());

        click(screen, "torrarel_login_wx");
        idle();
        // Before the agreement box is ticked, the login button only shows the agree-policy toast.
        assertEquals(text("torrarel_agree_policy"), ShadowToast.getTextOfLatestToast());
        click(screen, "torrarel_text_click"); // ticks the box
        click(screen, "torrarel_login_wx");
        waitFor(seen("login"));
        assertEquals("login true text; ", events.toString());
        List<User> saved = UserManager.get(activity).loadUsers();
        assertEquals(1, saved.size());
        // The saved entry's display name matches the username parsed from the JSON the listener
        // got.
        assertEquals(User.parse(lastText).getUsername(), saved.get(0).getUsernameDisplay());
        // shown looks at every dialog shown in the test, so the progress dialog counts even though
        // it has been dismissed.
        assertTrue(shown(ProgressMsgDialog.class));
        assertFalse(screen.isShowing());
    }

    @Test
    public void afterLoginVisitorBindsPhoneUnverifiedIsToldMinorGetsAntiAddiction() throws Exception {
        UserModule module = new UserModule(activity);
        // Gets a fresh guest account from the server; next() blocks until it arrives.
        VisitorLogin.fetchUserInfo(activity, keep);
        User guest = next().getObj();
        login(module, guest.getUsername(), guest.getPassword(), true);
        // Logging in as the guest is followed by the bind-phone dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AttachCellphoneDialog);

        server.addUser("kid", "secret1");
        login(module, "kid", "secret1", true);
        // An account without real-name data gets the hint dialog after login.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomHintDialog);
        String key = UserManager.get(activity).loadCurrentUser().getUserKey();
        // Certifies the account as age 12; the test expects answer code "00", and the next login
        // then shows the anti-addiction dialog.
        module.getUserRequest().reallyNameCertification(realName("kid", key, 12), keep);
        assertEquals("00", next().getCode());
        login(module, "kid", "secret1", true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);
    }

    @Test
    public void savedAccountsKeepLoginOrderAndUnrememberedOnesAreDropped() throws Exception {
        server.addUser("alice", "secret1");
        server.addUser("bob", "secret2");
        UserModule module = new UserModule(activity);
        login(module, "alice", "secret1", true);
        login(module, "bob", "secret2", true);
        // The saved list keeps login order, oldest first; logging in an earlier account again
        // moves it to the end.
        assertEquals("alice bob ", savedNames());
        login(module, "alice", "secret1", true);
        assertEquals("bob alice ", savedNames());
        assertTrue(module.isRememberPassword());
        // Logging in without remember drops that account from the saved list and turns
        // isRememberPassword off.
        login(module, "bob", "secret2", false);
        assertEquals("alice ", savedNames());
        assertFalse(module.isRememberPassword());
    }

    @Test
    public void registerByUsernameLogsTheNewAccountIn() throws Exception {
        UserModule module = new UserModule(activity);
        module.setUserLoginListener(new Listener());
        module.login();
        idle();
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("user", "carol");
        info.put("password", "secret3");
        // The form uses the keys "user" and "password"; the new account is logged in and reported
        // to the listener.
        module.registerByUsername(info);
        waitFor(seen("login"));
        assertEquals("carol", User.parse(lastText).getUsername());
    }

    @Test
    public void lastSavedAccountLogsInAtOnceUntilTheSessionExpires() throws Exception {
        server.addUser("player1", "secret1");
        // The stored user has only a display name and password; saving it as current with login
        // time now makes login go through without the screen.
        User user = User.parse("{\"usernameDisplay\":\"player1\",\"password\":\"secret1\"}");
        UserManager.get(activity).saveUser(user);
        UserManager.get(activity).setCurrentUser(user);
        UserManager.get(activity).setLoginTime();
        initSdk();
        TeltarixSdk.login(activity);
        waitFor(seen("login"));
        assertEquals("login true text; ", events.toString());
        assertFalse(shown(LoginSimpleDialog.class));

        activity.getSharedPreferences("teltarix_users", 0).edit()
                .putLong("login_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        TeltarixSdk.login(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSimpleDialog);
    }

    @Test
    public void exchangeTellsTheExchangeListenerOfCancelAndOfTheNewAccount() throws Exception {
        initSdk();
        TeltarixSdk.exchange(activity);
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen instanceof LoginSimpleDialog);
        // Cancelling the screen reports a failed exchange with null text.
        screen.cancel();
        idle();
        assertEquals("exchange false null; ", events.toString());

        TeltarixSdk.exchange(activity);
        screen = ShadowDialog.getLatestDialog();
        click(screen, "torrarel_text_click");
        click(screen, "torrarel_login_wx");
        // events already contains "exchange", so the wait looks for "true" instead.
        waitFor(seen("true"));
        assertEquals("exchange false null; exchange true text; ", events.toString());
    }

    @Test
    public void logoutTellsTheListenerAndEndsTheSessionOnTheServer() throws Exception {
        initSdk();
        // Logging out with no current user reports false and null.
        TeltarixSdk.logout(activity);
        server.addUser("player1", "secret1");
        final UserRequestImpl requests = new UserRequestImpl(activity);
        requests.login("player1", "secret1", keep);
        User user = next().getObj();
        UserManager.get(activity).setCurrentUser(user);
        // With a current user, logout reports true with the username and clears the current user.
        TeltarixSdk.logout(activity);
        assertEquals("logout false null; logout true text; ", events.toString());
        assertEquals("player1", lastText);
        assertNull(UserManager.get(activity).loadCurrentUser());

        // The server drops the session key: a request signed with it is refused once the logout arrives.
        final HashMap<String, String> form = realName("player1", user.getUserKey(), 30);
        // The request is retried until the server refuses the key, because the logout reaches the
        // server asynchronously. Each try queues one answer, which next() takes in the same pass.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                requests.reallyNameCertification(form, keep);
                return "登录已失效，请重新登录".equals(next().getMsg());
            }
        });
    }

    private void initSdk() {
        TeltarixSdk.init(activity, "1001", "test");
        Listener listener = new Listener();
        TeltarixSdk.setLoginAccountListener(listener);
        TeltarixSdk.setExchangeAccountListener(listener);
        TeltarixSdk.setLogoutListener(listener);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /** Logs in through the module (as the account screens do) and runs what the answer posts. */
    private void login(UserModule module, final String name, String password, boolean remember) throws Exception {
        UserManager.get(activity).logout(); // so the wait below sees this login's user
        module.doLogin(name, password, remember);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                User user = UserManager.get(activity).loadCurrentUser();
                return user != null && name.equals(user.getUsernameDisplay());
            }
        });
        // Runs what the login's answer posted, so the dialog that follows it is already showing
        // when the caller checks.
        idle();
    }

    private static HashMap<String, String> realName(String name, String key, int age) {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("user", name);
        form.put("sid", key);
        form.put("real_name", "张三");
        // The birth date is January 1 of the current year minus age, so the holder already has
        // that age on any day; for example, age 12 puts the birth year 12 years back.
        form.put("identification", "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "01010011");
        return form;
    }

    private Response<User> next() throws InterruptedException {
        // Returns null if no answer arrives within 10 seconds.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    private Callable<Boolean> seen(final String part) {
        return new Callable<Boolean>() {
            // Matches a substring anywhere in the full event history, not just the latest event.
            @Override public Boolean call() { return events.indexOf(part) >= 0; }
        };
    }

    private String savedNames() {
        StringBuilder names = new StringBuilder();
        for (User user : UserManager.get(activity).loadUsers()) {
            names.append(user.getUsernameDisplay()).append(' ');
        }
        return names.toString();
    }

    private static boolean shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return true;
            }
        }
        return false;
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(Utils.getId(activity, id)).performClick();
    }

    private String text(String name) {
        return activity.getString(Utils.getStringId(activity, name));
    }

    /**
     * Reads the title view of the latest dialog, which is the page a link has just opened.
     */
    private String pageTitle() {
        Dialog page = ShadowDialog.getLatestDialog();
        return ((TextView) page.findViewById(Utils.getId(activity, "torrarel_common_title"))).getText().toString();
    }
}
