/*
 * Robolectric tests of the account dialogs (real-name, login, saved accounts, register, forgot
 * password), driven through their views against the test server and meta-data inherited from
 * SdkTestBase. Views and strings are looked up by resource name through Utils, not through
 * generated ids. Listener callbacks append to events. Server answers arrive asynchronously, so the
 * tests poll with waitFor for a toast, a progress-dialog line, an event or a stored user before
 * asserting. A meta-data change is seen by a dialog built after it, which is why a test creates a
 * new LoginDialog after each change.
 */
package com.teltarix.sdk.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltarix.sdk.SdkTestBase;
import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.framework.UserModule;
import com.teltarix.sdk.listener.OnRealCallback;
import com.teltarix.sdk.listener.OnUserLoginListener;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class AccountDialogsTest extends SdkTestBase {

    /**
     * Six letters and digits, so it passes the register form's 6-20 character password rule that
     * is tested further down.
     */
    private static final String PWD = "abc123";
    /**
     * Written by the listeners in these tests; the waitForEvents helper waits until the first
     * write happens.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void realNameChecksTheFieldsAndStoresTheAge() throws Exception {
        TeltarixSdk.init(activity, "1001", "test");
        // A user is logged in and stored before the real-name dialog is opened.
        login(new UserModule(activity), "alice");
        TeltarixSdk.realNameRegister(activity, new OnRealCallback() {
            @Override public void onRealSuc() { events.append("real"); }
        });
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with both fields empty gives the missing-info toast, and the check stops
        // there.
        submitIdentification(dialog);
        assertEquals(str("jy_real_user_info_less"), ShadowToast.getTextOfLatestToast());
        edit(dialog, "id_name_input").setText("张三");
        edit(dialog, "id_card_input").setText("11010119990231123X"); // 2月31日
        submitIdentification(dialog);
        waitForToast("身份证号码格式不正确");
        // Birth date is January 1 of the current year minus 10, so the holder is exactly 10
        // whatever day the test runs. The dialog then stores 10 under "age" and follows with the
        // anti-addiction dialog.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        edit(dialog, "id_card_input").setText("110101" + year + "0101123X");
        submitIdentification(dialog);
        waitForToast(str("jy_real_user_info_success"));
        assertEquals("real", events.toString());
        assertEquals(10, Utils.getInt(activity, "age"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);
    }

    @Test
    public void loginDialogLogsInWithRememberAndShowsTheRefusal() throws Exception {
        // The server knows the account, so only the password decides the outcome of each attempt.
        server.addUser("alice", PWD);
        LoginDialog dialog = new LoginDialog(activity, loginModule());
        dialog.show();
        EditText account = edit(dialog, "edit_account");
        View clear = view(dialog, "clear_edit_account");
        account.setText("alice");
        // The clear button is visible while the account field has text, and goes back to GONE once
        // clearing empties the field.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", account.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        account.setText("alice");
        edit(dialog, "edit_password").setText("wrong1");
        view(dialog, "btn_login").performClick();
        // The server's refusal is shown as the result line of the progress dialog, not as a toast.
        waitForProgress("密码错误");

        edit(dialog, "edit_password").setText(PWD);
        view(dialog, "btn_login").performClick();
        waitForEvents();
        String login = events.toString();
        // The listener got success true and the user JSON, which carries the account name.
        assertTrue(login, login.startsWith("true {") && login.contains("\"alice\""));
        assertEquals("alice", UserManager.get(activity).loadUsers().get(0).getUsername()); // 记住(默认勾选)
    }

    @Test
    public void loginDialogSavedAccountsAndLinks() throws Exception {
        UserModule users = new UserModule(activity);
        // Two accounts are logged in and remembered, so the dialog has two saved entries and
        // pre-fills the most recent one.
        login(users, "alice");
        login(users, "bob");
        LoginDialog dialog = new LoginDialog(activity, users);
        dialog.show();
        assertEquals("bob", edit(dialog, "edit_account").getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "button_account_more").getVisibility());

        // The popup lists the saved accounts with the earlier login in row 0; deleting that row
        // removes the account from UserManager's stored list.
        view(dialog, "button_account_more").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout rows = (LinearLayout) popup.getContentView();
        assertEquals("alice", ((TextView) rows.getChildAt(0).findViewById(id("text_account"))).getText().toString());
        rows.getChildAt(0).findViewById(id("button_delete")).performClick();
        List<User> saved = UserManager.get(activity).loadUsers();
        assertEquals(1, saved.size());
        assertEquals("bob", saved.get(0).getUsername());
        rows.getChildAt(0).performClick(); // 选bob: UserModule.fillUser只填它自己的登录界面(见报告)
        // Choosing a row dismisses the popup.
        assertFalse(popup.isShowing());

        // The help, forgot-password and register links each open their own dialog, checked through
        // ShadowDialog's latest dialog.
        view(dialog, "tv_kf").performClick();
        assertEquals(str("jy_login_dialog_kf"), text(ShadowDialog.getLatestDialog(), "torrarel_common_title"));
        view(dialog, "text_forgot").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForgetPasswordDialog);
        view(dialog, "btn_register").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterDialog);
    }

    @Test
    public void loginDialogButtonsFollowMetaDataAndVisitorLogsIn() throws Exception {
        LoginDialog dialog = new LoginDialog(activity, new UserModule(activity));
        dialog.show();
        // With no visitor_show meta-data set, the visitor button is hidden.
        assertEquals(View.GONE, view(dialog, "jy_login_visitor").getVisibility());

        // The meta-data values are the strings "false" and "true", not booleans.
        meta.putString("wx_show", "false");
        meta.putString("qq_show", "false");
        meta.putString("visitor_show", "true");
        dialog = new LoginDialog(activity, new UserModule(activity));
        dialog.show();
        assertEquals(View.GONE, view(dialog, "jy_login_wx").getVisibility());
        assertEquals(View.GONE, view(dialog, "jy_login_qq").getVisibility());
        view(dialog, "jy_login_visitor").performClick();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                User user = UserManager.get(activity).loadCurrentUser();
                return user != null && "20".equals(user.getUserType()); // 游客
            }
        });
    }

    @Test
    public void hiddenLoginPageShowsAFailedVisitorLoginAndCancels() throws Exception {
        // With the login page turned off, showing the dialog goes straight to a visitor login. The
        // stopped server makes that login fail, which toasts the failure and dismisses the dialog.
        meta.putString("isShowLoginPage", "false");
        server.stop(); // no answer
        LoginDialog dialog = new LoginDialog(activity, new UserModule(activity));
        dialog.show();
        waitForToast(str("jy_login_visitor_fail"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerByPhoneChecksTheFieldsThenLogsIn() throws Exception {
        final String phone = "13800138000";
        // This number is already registered, so the later attempt with it must be refused.
        server.addUser("13900139000", PWD);
        UserModule users = loginModule();
        users.callRegister();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox protocol = (CheckBox) view(dialog, "check_protocol");
        // The register button is enabled only while the protocol box is checked.
        protocol.setChecked(false);
        assertFalse(view(dialog, "btn_register").isEnabled());
        protocol.setChecked(true);
        assertTrue(view(dialog, "btn_register").isEnabled());
        view(dialog, "text_protocol").performClick();
        assertEquals(str("jy_title_activity_register"), text(ShadowDialog.getLatestDialog(), "torrarel_common_title"));

        EditText account = edit(dialog, "edit_account");
        // Seven digits fail the 11-digit phone rule, so the error is set on the field and no code
        // is requested.
        account.setText("1380013");
        view(dialog, "fetch_captcha").performClick();
        assertEquals("手机号码为11位纯数字", account.getError().toString());
        account.setText(phone);
        view(dialog, "fetch_captcha").performClick();
        final TextView fetch = (TextView) view(dialog, "fetch_captcha");
        // A valid number starts the countdown at "60s", and the fetch button stays disabled while
        // it runs.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return "60s".equals(fetch.getText().toString()); }
        });
        assertFalse(fetch.isEnabled());

        // captchaOf returns the code the test server issued for that number.
        edit(dialog, "edit_captcha").setText(server.captchaOf(phone));
        // Three characters break the 6-20 rule; the error is set on the password field before any
        // request is sent.
        edit(dialog, "edit_password").setText("123");
        view(dialog, "btn_register").performClick();
        assertEquals("密码为6-20位任意字符(不含空格)", edit(dialog, "edit_password").getError().toString());
        edit(dialog, "edit_password").setText(PWD);
        account.setText("13900139000");
        view(dialog, "btn_register").performClick();
        waitForProgress("该手机号已注册");

        // A new number with the issued code registers, logs in with that phone in the user JSON,
        // and closes the dialog.
        account.setText(phone);
        view(dialog, "btn_register").performClick();
        waitForEvents();
        String login = events.toString();
        assertTrue(login, login.startsWith("true {") && login.contains(phone));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotPasswordResetsItAndLogsIn() throws Exception {
        final String phone = "13800138000";
        server.addUser(phone, "old-pwd");
        UserModule users = loginModule();
        users.showForgetPassword();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting the empty form only toasts the missing-info text.
        view(dialog, "btn_register").performClick();
        assertEquals(str("jy_forget_less_info"), ShadowToast.getTextOfLatestToast());

        EditText password = edit(dialog, "edit_password");
        ((CheckBox) view(dialog, "check_show_password")).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        ((CheckBox) view(dialog, "check_show_password")).setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        edit(dialog, "edit_account").setText(phone);
        view(dialog, "fetch_captcha").performClick();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return server.captchaOf(phone) != null; }
        });
        String captcha = server.captchaOf(phone);
        // Picks a six-digit code that always differs from the issued one: "111111" if the code is
        // "000000", otherwise "000000".
        edit(dialog, "edit_captcha").setText("000000".equals(captcha) ? "111111" : "000000");
        password.setText("new-pwd");
        view(dialog, "btn_register").performClick();
        waitForProgress("验证码错误");

        edit(dialog, "edit_captcha").setText(captcha);
        view(dialog, "btn_register").performClick();
        waitForEvents();
        // The JSON reported on login carries the new password, which shows that the reset took
        // effect before the login.
        assertTrue(events.toString(), events.toString().contains("\"password\":\"new-pwd\""));
    }

    /** After login() the login listener (writing to events) hears the next login. */
    private UserModule loginModule() {
        UserModule users = new UserModule(activity);
        users.setUserLoginListener(new OnUserLoginListener() {
            @Override public void onLoginComplete(boolean success, String user) {
                events.append(success).append(' ').append(user);
            }
        });
        // login() opens the login screen, and idle runs what it posted.
        users.login();
        idle();
        return users;
    }

    /**
     * The account is created on the server first, and the wait returns only once UserManager holds
     * it as the current user.
     */
    private void login(UserModule users, final String name) throws Exception {
        server.addUser(name, PWD);
        users.doLogin(name, PWD, true);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                User user = UserManager.get(activity).loadCurrentUser();
                return user != null && name.equals(user.getUsername());
            }
        });
    }

    /** NoMultiClick: a click counts only a second after the last one. */
    private void submitIdentification(Dialog dialog) throws InterruptedException {
        // Every call waits a full second, even a test's first submit.
        Thread.sleep(1000);
        view(dialog, "id_reallyName").performClick();
        idle();
    }

    private void waitForEvents() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return events.length() > 0; }
        });
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    /** Waits until the progress dialog shows text (its result line). */
    private void waitForProgress(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the latest dialog is checked, so an older progress dialog showing the text
                // does not end the wait.
                return dialog instanceof ProgressMsgDialog && text.equals(text(dialog, "text_content"));
            }
        });
    }

    private int id(String name) {
        return Utils.getId(activity, name);
    }

    private String str(String name) {
        return activity.getString(Utils.getStringId(activity, name));
    }

    /**
     * findViewById returns null for a name that does not exist in the dialog, so text() would then
     * throw NullPointerException.
     */
    private View view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    private EditText edit(Dialog dialog, String name) {
        return (EditText) view(dialog, name);
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }
}
