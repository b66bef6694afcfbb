/*
 * Calls the SDK's user and pay request classes against the test ApiServer and checks the codes
 * they report. Each request answers through a ResponseCallback. Answer turns that into a blocking
 * get() with a ten-second limit, so the steps of a test run strictly in order. The main test takes
 * one phone from registration through login and ID certification to the monthly amount. Each step
 * relies on the server state the previous step left behind.
 */
package com.teltarix.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltarix.sdk.SdkTestBase;
import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.server.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RequestTest extends SdkTestBase {

    private static final String PHONE = "13800138000";
    private Context ctx;
    private UserRequestImpl users;

    @Before
    public void setUp() {
        ctx = activity;
        users = new UserRequestImpl(ctx);
    }

    @Test
    public void serverUrlReplacesHostOnlyWhenSet() {
        // With serverUrl set in meta, the fixed URL keeps its path and takes the test server's
        // host part.
        assertEquals(server.getUrl() + "/user/checkVcode", HttpRequest.url(ctx, IUserRequest.SMS_CHECK_URL));
        meta.remove("serverUrl");
        // Without serverUrl the constant comes back unchanged.
        assertEquals(IUserRequest.SMS_CHECK_URL, HttpRequest.url(ctx, IUserRequest.SMS_CHECK_URL));
    }

    @Test
    public void noAnswerIsNullForUserRequestsAndAFailureForPayRequests() throws Exception {
        // Port 0 takes any free port. Stopping the server at once leaves a URL on which nothing
        // answers.
        ApiServer dead = ApiServer.start(0);
        dead.stop();
        meta.putString("serverUrl", dead.getUrl());
        Answer<User> login = new Answer<User>();
        users.login("someone", "123456", login);
        // A user request still calls back when the connection fails, with null instead of a
        // Response. Without that callback, get() would fail on its timeout.
        assertNull(login.get());
        Answer<Integer> amount = new Answer<Integer>();
        new PayRequestImpl(ctx).queryGameAmount("10001", "", amount);
        // A pay request calls back with a Response whose message is the fetch-error string.
        assertEquals(ctx.getString(Utils.getStringId(ctx, "jy_fetch_payargs_error")), amount.get().getMsg());
    }

    @Test
    public void registerCaptchaPasswordAndAgeRules() throws Exception {
        // Types "10" and "30" answer in opposite ways, and both answers swap once the phone is
        // registered.
        assertEquals("01", check(PHONE, "10").getCode());
        assertEquals("00", check(PHONE, "30").getCode());
        assertEquals("00", captcha(PHONE).getCode());
        // Picks whichever of the two codes the server did not issue, so the captcha sent here
        // never matches.
        Response<User> wrongCaptcha = register(PHONE, "000000".equals(server.captchaOf(PHONE)) ? "111111" : "000000");
        assertEquals("01", wrongCaptcha.getCode());
        assertEquals("00", register(PHONE, server.captchaOf(PHONE)).getCode());
        assertEquals("01", check(PHONE, "30").getCode());
        assertEquals("00", check(PHONE, "10").getCode());
        // A fresh captcha is fetched, so the refusal below comes even though the captcha is
        // correct.
        captcha(PHONE);
        Response<User> again = register(PHONE, server.captchaOf(PHONE));
        assertEquals("01", again.getCode());
        assertNotNull(again.getMsg());

        Answer<User> badLogin = new Answer<User>();
        users.login(PHONE, "wrong-pwd", badLogin);
        assertEquals("01", badLogin.get().getCode());
        Answer<User> login = new Answer<User>();
        users.login(PHONE, "abc123", login);
        assertEquals("SUCCESS", login.get().getCode());
        User user = login.get().getObj();

        assertEquals("01", certify(user, "11010120130230123X").getCode()); // 2月30日
        // The ID carries a birth date of January 1, ten years back, so the age comes out as 10 on
        // any day of the year.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        Response<User> certified = certify(user, "110101" + year + "0101123X");
        assertEquals("00", certified.getCode());
        assertEquals(10, certified.getObj().getAge());

        // 10岁: 每月200元; 非沙盒账号不能沙盒支付, 沙盒账号支付后减少
        PayRequestImpl pay = new PayRequestImpl(ctx);
        // Made the current user before the pay queries run.
        UserManager.get(ctx).setCurrentUser(user);
        assertEquals(Integer.valueOf(200), amount(pay, user));
        assertEquals("01", sandboxPay(pay).getCode());
        server.makeSandboxUser(user.getUsername());
        assertEquals("SUCCESS", sandboxPay(pay).getCode());
        // The price of 5000 is 50.00 yuan, so the monthly amount drops from 200 to 150.
        assertEquals(Integer.valueOf(150), amount(pay, user));
    }

    private Response<Void> check(String phone, String type) throws Exception {
        Answer<Void> answer = new Answer<Void>();
        users.checkRegisterUser(phone, type, answer);
        return answer.get();
    }

    private Response<Void> captcha(String phone) throws Exception {
        Answer<Void> answer = new Answer<Void>();
        users.fetchCaptcha(phone, answer);
        return answer.get();
    }

    private Response<User> register(String phone, String captcha) throws Exception {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("phone_number", phone);
        info.put("password", "abc123");
        info.put("captcha", captcha);
        Answer<User> answer = new Answer<User>();
        users.registerByTelephone(info, answer);
        return answer.get();
    }

    private Response<User> certify(User user, String id) throws Exception {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("user", user.getUsername());
        info.put("sid", user.getUserKey());
        info.put("identification", id);
        info.put("real_name", "张三");
        Answer<User> answer = new Answer<User>();
        users.reallyNameCertification(info, answer);
        return answer.get();
    }

    private Integer amount(PayRequestImpl pay, User user) throws Exception {
        Answer<Integer> answer = new Answer<Integer>();
        pay.queryGameAmount(user.getId(), "", answer);
        return answer.get().getObj();
    }

    private Response<JSONObject> sandboxPay(PayRequestImpl pay) throws Exception {
        PayParams params = new PayParams();
        params.setPrice("5000");
        params.setSubject("60钻石");
        Answer<JSONObject> answer = new Answer<JSONObject>();
        pay.querySandboxArgs(params, answer);
        return answer.get();
    }

    /**
     * A blocking adapter for a single callback. A later callback overwrites the stored response
     * but cannot reopen the latch.
     */
    static class Answer<T> implements ResponseCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private Response<T> response;

        @Override
        public void onCallback(Response<T> response) {
            // The response is stored before countDown, so the thread returning from await sees it.
            this.response = response;
            done.countDown();
        }

        Response<T> get() throws InterruptedException {
            // Fails the test instead of hanging when no callback comes within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return response;
        }
    }
}
