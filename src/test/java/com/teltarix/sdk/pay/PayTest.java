/*
 * Runs the SDK's pay flow under Robolectric. A user is logged in against the test server,
 * TeltarixSdk.pay opens an OrderDetailDialog, and clicking its pay button runs the selected IPay,
 * whose outcome reaches the shared PayCallback. The callback writes "code msg" into result.
 * result() waits for that text and then empties it, so each answer must be read before the next
 * pay starts. Alipay answers are queued with PayTask.setNextResult and checked against an RSA
 * public key put in meta. Minor limits come from the age and month_amount values stored with
 * Utils.putInt.
 */
package com.teltarix.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.teltarix.sdk.SdkTestBase;
import com.teltarix.sdk.TeltarixSdk;
import com.teltarix.sdk.dlg.OrderDetailDialog;
import com.teltarix.sdk.framework.PayModule;
import com.teltarix.sdk.framework.UserModule;
import com.teltarix.sdk.listener.PayCallback;
import com.teltarix.sdk.params.PayParams;
import com.teltarix.sdk.params.User;
import com.teltarix.sdk.user.UserManager;
import com.teltarix.sdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PayTest extends SdkTestBase {

    /**
     * Holds the callback's answers. Empty means no answer has arrived yet, which is the condition
     * result() polls on.
     */
    private final StringBuilder result = new StringBuilder();
    private final PayCallback callback = new PayCallback() {
        @Override public void onPayResult(int code, String msg) { result.append(code).append(' ').append(msg); }
    };

    @Before
    public void initSdk() {
        // Runs before every test, so each one starts from an initialized SDK.
        TeltarixSdk.init(activity, "1001", "test");
    }

    @Test
    public void payListsAlipayInYuanAndReportsTheCancel() throws Exception {
        login("alice", false);
        // Prices are strings in hundredths of a yuan: "5099" is shown as 50.99 yuan.
        OrderDetailDialog order = order("5099");
        assertEquals("支付宝", names(order));
        assertEquals("支付金额：50.99元", text(order, "pay_amount"));
        // No Alipay result is queued in this test, and the confirm ends in code 2 with the cancel
        // message.
        assertEquals("2 用户中途取消", confirm(order));
    }

    @Test
    public void minorsAreLimitedByAgeAndTheMonthsAmount() {
        // Each row holds age, month_amount, price and the string key of the expected refusal hint,
        // or null when the pay must go through. At age 10 a price of 5100 with month_amount 200 is
        // refused, while 5099 with month_amount 50 passes. At 17, 10000 with 100 passes, and at 18
        // even 999900 with 0 passes.
        Object[][] cases = {
            {7, 999, "100", "jy_nonage_pay_no1"},
            {10, 0, "100", "jy_nonage_pay_no4"},
            {10, 200, "5100", "jy_nonage_pay_no2"},
            {10, 30, "4000", "jy_nonage_pay_no6"},
            {10, 50, "5099", null}, // 50.99元按整元50计
            {16, 0, "100", "jy_nonage_pay_no5"},
            {16, 400, "10100", "jy_nonage_pay_no3"},
            {16, 60, "7000", "jy_nonage_pay_no7"},
            {17, 100, "10000", null},
            {18, 0, "999900", null},
        };
        for (Object[] c : cases) {
            int month = (Integer) c[1];
            Utils.putInt(activity, "age", (Integer) c[0]);
            Utils.putInt(activity, "month_amount", month);
            final List<String> confirmed = new ArrayList<String>();
            // Each row gets a fresh Alipay and dialog. The listener records the price of each
            // confirmed pay, so a count of one means the dialog let the pay through.
            Alipay alipay = new Alipay();
            alipay.init(activity, null);
            List<IPay> pays = new ArrayList<IPay>();
            pays.add(alipay);
            OrderDetailDialog order = new OrderDetailDialog(activity, params((String) c[2]), alipay, pays,
                    Utils.getStyleId(activity, "jy_transparent_dialog"));
            order.setOnConfirmPayListener(new OrderDetailDialog.OnConfirmPayListener() {
                @Override public void onConfirmPay(IPay pay, PayParams payParams) {
                    confirmed.add(payParams.getPrice());
                }
            });
            order.show();
            order.findViewById(Utils.getId(activity, "order_detail_pay")).performClick();
            // Lets posted work run, so a refusal dialog is showing before its text is read.
            idle();
            String label = c[0] + "/" + month + "/" + c[2];
            if (c[3] == null) {
                assertEquals(label, 1, confirmed.size());
            } else {
                assertEquals(label, 0, confirmed.size());
                // The hint is formatted with the row's month_amount, so the expected text changes
                // from row to row.
                String hint = activity.getString(Utils.getStringId(activity, (String) c[3]), month);
                assertEquals(label, hint, text(ShadowDialog.getLatestDialog(), "text_content"));
            }
            order.dismiss();
        }
    }

    @Test
    public void alipayResultCodesReachThePayCallback() throws Exception {
        login("alice", false);
        // A new key pair is made on each run. The private key signs the response below, and the
        // public key, in Base64 without line breaks, is what the pay code is given to verify
        // against.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        meta.putString("alipay_public_key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        String response = "{\"code\":\"10000\",\"msg\":\"Success\",\"total_amount\":\"50.99\"}";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(response.getBytes("UTF-8"));
        // The signature covers the exact response text that alipay() embeds. Replacing the amount
        // later keeps this signature, which then no longer matches the text.
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        PayTask.setNextResult(alipay("9000", response, sign));
        // Status 9000 with a valid signature maps to code 0, with the memo as the message.
        assertEquals("0 支付成功", confirm(order("5099")));
        // With the amount changed, the same status gives code 1 and the sign-check message instead
        // of the memo.
        PayTask.setNextResult(alipay("9000", response.replace("50.99", "0.01"), sign));
        assertEquals("1 " + activity.getString(Utils.getStringId(activity, "jy_check_sign_failed")),
                confirm(order("5099")));
        // 8000 maps to code 3 and 4000 to code 1, and both carry the memo as the message.
        PayTask.setNextResult(alipay("8000", response, sign));
        assertEquals("3 支付成功", confirm(order("5099")));
        PayTask.setNextResult(alipay("4000", response, sign));
        assertEquals("1 支付成功", confirm(order("5099")));
    }

    @Test
    public void sandboxPayOnlyForSandboxUsers() throws Exception {
        login("sandy", true);
        OrderDetailDialog order = order("600");
        // A sandbox user sees a second pay method listed after Alipay.
        assertEquals("支付宝 沙盒支付", names(order));
        ListView list = (ListView) order.findViewById(Utils.getId(activity, "pay_list"));
        // Position 1 selects the sandbox pay, which then answers with code 0 and SUCCESS.
        list.performItemClick(null, 1, 1);
        assertEquals("0 SUCCESS", confirm(order));

        // 非沙盒账号(列表里没有沙盒支付): 直接用它支付被拒绝, 显示服务器的理由
        login("bob", false);
        // Here a PayModule is used on its own: pay() shows an order dialog for callback, and
        // waitForOrder blocks until that dialog is showing. The sandbox pay is then initialized
        // with this module, and its refusal reaches callback as code 1 with the server's reason.
        PayModule module = new PayModule(activity);
        module.pay(params("600"), callback);
        waitForOrder();
        TorrarelSandboxPay sandbox = new TorrarelSandboxPay();
        sandbox.init(activity, module);
        sandbox.pay(params("600"));
        assertEquals("1 非沙盒账号不能使用沙盒支付", result());
    }

    /** Logs in through the SDK's UserModule and stores the age a verified adult's login stores. */
    private void login(final String name, boolean sandbox) throws Exception {
        // The server account, with its sandbox status, is set up before the SDK login runs.
        server.addUser(name, "abc123");
        if (sandbox) {
            server.makeSandboxUser(name);
        }
        new UserModule(activity).doLogin(name, "abc123", true);
        // doLogin returns before the login completes, so this polls until the stored current user
        // has the expected name.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                User user = UserManager.get(activity).loadCurrentUser();
                return user != null && name.equals(user.getUsername());
            }
        });
        // 30 is above 18, the age the minor rows show as unlimited, so later pays are not refused
        // for age.
        Utils.putInt(activity, "age", 30);
    }

    private OrderDetailDialog order(String price) throws Exception {
        // Opens the order for the shared callback and returns the dialog once it is showing.
        TeltarixSdk.pay(activity, params(price), callback);
        waitForOrder();
        return (OrderDetailDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForOrder() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof OrderDetailDialog && dialog.isShowing();
            }
        });
    }

    /**
     * Clicking the pay button starts the selected pay. The returned text is that pay's callback
     * answer.
     */
    private String confirm(OrderDetailDialog order) throws Exception {
        order.findViewById(Utils.getId(activity, "order_detail_pay")).performClick();
        return result();
    }

    private String result() throws Exception {
        // Emptying the builder after the copy is what lets the next call wait for a new answer
        // instead of reading this one again.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return result.length() > 0; }
        });
        String text = result.toString();
        result.setLength(0);
        return text;
    }

    private static PayParams params(String price) {
        PayParams params = new PayParams();
        params.setPrice(price);
        params.setSubject("60钻石");
        params.setBody("60钻石");
        // The order id is "G" followed by the price, so orders with the same price share an id.
        params.setOrder("G" + price);
        params.setAttach("role=1");
        return params;
    }

    /**
     * Builds the map PayTask hands back: the status, a fixed memo, and a result JSON that nests
     * the response object next to its sign and the sign type RSA2.
     */
    private static Map<String, String> alipay(String status, String response, String sign) {
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", status);
        answer.put("memo", "支付成功");
        answer.put("result", "{\"alipay_trade_app_pay_response\":" + response + ",\"sign\":\"" + sign
                + "\",\"sign_type\":\"RSA2\"}");
        return answer;
    }

    /**
     * Joins the pay names in adapter order, separated by single spaces.
     */
    private static String names(OrderDetailDialog order) {
        ListView list = (ListView) order.findViewById(Utils.getId(order.getContext(), "pay_list"));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i > 0 ? " " : "").append(((IPay) list.getAdapter().getItem(i)).getPayName());
        }
        return names.toString();
    }

    /**
     * Looks views up by resource name through Utils.getId, so one helper serves any dialog.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Utils.getId(dialog.getContext(), id))).getText().toString();
    }
}
