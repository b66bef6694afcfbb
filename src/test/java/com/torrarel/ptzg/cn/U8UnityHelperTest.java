/*
 * Starts ChinaMainActivity under Robolectric with a channel name in the app's meta-data, then
 * calls its U8UnityHelper as Unity would and feeds results into U8SDK. Two logs record what
 * happens: lines under "U8SDK" show what reached U8, and lines under "Unity" show the callback
 * messages meant for Unity. unity() drains the main looper, returns Unity's messages and clears
 * every log. Each test therefore calls it once to drop the startup messages, and later reads only
 * what its own steps caused.
 */
package com.torrarel.ptzg.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import com.torrarel.ptzg.cn.u8sdkhelper.U8UnityHelper;
import com.u8.sdk.U8AdParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Android starts ChinaMainActivity, Unity calls its U8UnityHelper, U8's answers reach Unity. */
@RunWith(RobolectricTestRunner.class)
public class U8UnityHelperTest {
    /**
     * Unity's pay request, with single quotes turned into double ones by json(). It has no ratio
     * field.
     */
    private static final String PAY = json("{'productId':'p1','productName':'Gems','productDesc':'60 gems','price':6,"
            + "'buyNum':1,'coinNum':60,'serverId':'s1','serverName':'Server 1','roleId':'r1','roleName':'Hero',"
            + "'roleLevel':12,'vip':'3','orderID':'o1','extension':'ext','notifyUrl':'http://pay.test/notify'}");

    private ActivityController<ChinaMainActivity> controller;
    private U8UnityHelper helper;

    /**
     * Lets JSON be written in Java literals without escapes. As a result, no value written this
     * way can contain an apostrophe.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    /** Android starts the game on a channel (meta-data channelName) */
    private ChinaMainActivity start(String channel) {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is put into the package meta-data before the activity is built, so the
        // activity's startup already sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channelName", channel);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ChinaMainActivity.class).setup();
        helper = controller.get().getU8Helper();
        return controller.get();
    }

    private static void idle() {
        // Runs the callbacks posted to the main looper, so their log lines exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /** what Unity's "(u8sdk_callback)" received since the last call (the log is cleared) */
    private static List<String> unity() {
        idle();
        List<String> msgs = new ArrayList<String>();
        for (String msg : logs("Unity")) {
            // Strips the callback object's name and the dot, leaving the method call with its JSON
            // argument.
            msgs.add(msg.replace(U8UnityHelper.CALLBACK_GAMEOBJECT_NAME + ".", ""));
        }
        // This also clears the U8SDK tag, so a later logs("U8SDK") holds only newer lines.
        ShadowLog.clear();
        return msgs;
    }

    @Test
    public void startInitsU8AndHuaweiAlsoStartsIt() {
        assertTrue(start("teltarix").notHuawei());
        // On this channel, init's result comes after onResume.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onResult 1 init success"), logs("U8SDK"));
        assertEquals(Arrays.asList("OnInitSuc()"), unity());

        assertFalse(start("Huawei").notHuawei());
        // On the other channel, init's result comes before onStart. The unity() call above cleared
        // the first start's lines, so only the second start's lines appear.
        assertEquals(Arrays.asList("onCreate", "onResume", "onResult 1 init success", "onStart"), logs("U8SDK"));
        assertEquals(Arrays.asList("OnInitSuc()"), unity());
    }

    @Test
    public void accountCallsReachU8AndAnswersReachUnity() {
        // The guest login builds its sdkUserID from this ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2");
        start("teltarix");
        unity();
        helper.login();
        assertTrue(unity().get(0).contains(json("'sdkUserID':'guest_a1b2'")));
        helper.loginCustom("alice");
        // token = md5("alice" + U8_APPKEY), worked out by hand
        assertTrue(unity().get(0).contains(json("'sdkUserID':'alice','username':'teltarix_alice','sdkUsername':'alice',"
                + "'token':'97731af845401489aa8305974b78b6c0'")));
        helper.loginCustom(""); // the U8 server refuses to verify it
        // The refused verification reaches Unity as OnLoginFail, carrying U8's message.
        assertEquals(Arrays.asList(json("OnLoginFail({'resultMsg':'login verify failed'})")), unity());
        helper.switchLogin();
        helper.realNameRegister();
        // switchLogin and realNameRegister each produce one message, in call order.
        assertEquals(Arrays.asList("OnSwitchLogin()", "OnRealFailed()"), unity());

        helper.exit();
        helper.showAccountCenter();
        helper.showCallCenter();
        helper.showPrivacyPolicy();
        idle();
        // Without channel support, these four calls only log a line each and send nothing to
        // Unity. The unity() call above cleared the log, so exactly these lines are present.
        assertEquals(Arrays.asList("exit: no channel exit dialog", "showAccountCenter: no channel account center",
                "showCallCenter: no channel call center", "showPrivacyPolicy: no channel privacy policy"), logs("U8SDK"));
        assertTrue(helper.isSupportLogout());
        // Logout is supported, but exit and the account center are not.
        assertFalse(helper.isSupportExit() || helper.isSupportAccountCenter());
        assertEquals("teltarix", helper.getChannelName());
    }

    @Test
    public void loginSucJsonCarriesTheTokenFields() {
        start("teltarix");
        unity();
        // The token's fields go one to one into OnLoginSuc, with isSuc true and isSwitchAccount
        // false.
        U8SDK.getInstance().onAuthResult(new UToken(42, "sdk7", "u8_7", "nick", "tok"));
        assertEquals(Arrays.asList(json("OnLoginSuc({'isSuc':true,'isSwitchAccount':false,'userID':42,"
                + "'sdkUserID':'sdk7','username':'u8_7','sdkUsername':'nick','token':'tok'})")), unity());
    }

    @Test
    public void logoutTellsUnityOnceUntilTheNextLogin() {
        start("teltarix");
        unity();
        helper.logout();
        idle();
        // The helper's logout goes through U8's result code 8 before Unity is told.
        assertTrue(logs("U8SDK").contains("onResult 8 logout"));
        assertEquals(Arrays.asList("OnLogout()"), unity());

        // after a new login the channel's own logout (code 8) reaches Unity again
        helper.loginCustom("bob");
        U8SDK.getInstance().onResult(8, "kicked");
        List<String> msgs = unity();
        // Two messages arrive, the login's and then the logout; only the second is checked.
        assertEquals(2, msgs.size());
        assertEquals("OnLogout()", msgs.get(1));
    }

    @Test
    public void resultCodesMapToUnityMessages() {
        start("teltarix");
        unity();
        // 20 codes give 19 messages, because 99 maps to nothing. Code 11 carries a null message,
        // which reaches Unity as an empty resultMsg. Code 34's own message is replaced by 'Pay
        // Unknown'. The expected list follows the order in which the codes are sent.
        int[] codes = {5, 8, 11, 33, 34, 36, 37, 38, 39, 40, 41, 42, 43, 23, 24, 45, 27, 28, 1, 99};
        for (int code : codes) {
            U8SDK.getInstance().onResult(code, code == 11 ? null : "m" + code);
        }
        assertEquals(Arrays.asList(json("OnLoginFail({'resultMsg':'m5'})"), "OnLogout()",
                json("OnPayFail({'resultMsg':''})"), "OnPayCancel()", json("OnPayFail({'resultMsg':'Pay Unknown'})"),
                "OnAdsLoaded()", "OnAdsClicked()", "OnAdsShow()", "OnAdsComplete()", "OnAdsClose()",
                json("OnAdsFailed({'resultMsg':'m41'})"), "OnAdsSipped()", "OnRealCancel()", "OnShareSuc()",
                "OnShareFailed()", "OnShareCancel()", "OnRealSuc()", "OnRealFailed()", "OnInitSuc()"), unity());
    }

    @Test
    public void payParsesUnityJsonAndAnswersReachUnity() {
        start("teltarix");
        unity();
        helper.pay(PAY);
        idle();
        // Every field parsed from PAY reaches U8. ratio is missing from the JSON and logs as 0,
        // and notifyUrl appears as payNotifyUrl.
        assertTrue(logs("U8SDK").contains("pay productId=p1, productName=Gems, productDesc=60 gems, price=6, ratio=0, "
                + "buyNum=1, coinNum=60, serverId=s1, serverName=Server 1, roleId=r1, roleName=Hero, roleLevel=12, "
                + "vip=3, orderID=o1, extension=ext, payNotifyUrl=http://pay.test/notify"));
        // With no pay channel, the pay fails to Unity at once but is still held as pending.
        assertEquals(Arrays.asList(json("OnPayFail({'resultMsg':'unpaid: no pay channel for Gems'})")), unity());

        // the channel reports paid: the pending pay goes to Unity once, then code 10 is a failure
        U8SDK.getInstance().onResult(10, "paid");
        U8SDK.getInstance().onResult(10, "paid");
        // The success message carries only productId, productName and extension from PAY.
        assertEquals(Arrays.asList(json("OnPaySuc({'productId':'p1','productName':'Gems','extension':'ext'})"),
                json("OnPayFail({'resultMsg':'paid'})")), unity());
    }

    @Test
    public void generateSignIsMd5OfTheEncodedOrderWithAppKey() throws Exception {
        start("teltarix");
        // md5(URLEncoder("userID=1001&productID=p1&…&extension=ext&notifyUrl=http://pay.test/notify" + "u8appkey"))
        assertEquals("5bbe5898aa4decd9746f354d33f0469a", helper.getGenerateSign("1001", PAY));
        // The sign depends on notifyUrl: emptying it gives a different digest.
        assertEquals("441d4c890f30d68a0379a5fccf58a9c1",
                helper.getGenerateSign("1001", PAY.replace("http://pay.test/notify", "")));
    }

    @Test
    public void malformedJsonFromUnityIsParsedAsEmpty() throws Exception {
        start("teltarix");
        // "userID=1001&productID=&productName=&productDesc=&money=0&roleID=&roleName=&roleLevel=0&serverID=&serverName=&extension=u8appkey"
        assertEquals("31efcd85d7cddf0263d554d201a99ae1", helper.getGenerateSign("1001", "{oops"));
        // Text that is not JSON is read as an empty object.
        helper.submitExtraData("not json");
        idle();
        // Numeric fields fall back to 0 and text fields to null, and no exception escapes.
        assertTrue(logs("U8SDK").contains("submitExtraData dataType=0, serverID=0, serverName=null, roleID=null, "
                + "roleName=null, roleLevel=null, moneyNum=0, roleCreateTime=0, roleLevelUpTime=0"));
    }

    @Test
    public void roleDataAndShareReachU8() {
        start("teltarix");
        unity();
        // roleLevel is sent as the text '12' and reaches U8 as 12.
        helper.submitExtraData(json("{'dataType':3,'serverID':1,'serverName':'S1','roleID':'r1','roleName':'Hero',"
                + "'roleLevel':'12','moneyNum':500,'roleCreateTime':1700000000,'roleLevelUpTime':1700003600}"));
        helper.share(json("{'title':'Hi','titleUrl':'http://t','sourceName':'game','sourceUrl':'http://s',"
                + "'content':'come','url':'http://u','imgUrl':'http://i','dialogMode':true,'notifyIcon':2,"
                + "'notifyIconText':'n','comment':'c','shareType':1,'sceneType':0}"));
        idle();
        assertTrue(logs("U8SDK").containsAll(Arrays.asList("submitExtraData dataType=3, serverID=1, serverName=S1, "
                + "roleID=r1, roleName=Hero, roleLevel=12, moneyNum=500, roleCreateTime=1700000000, "
                + "roleLevelUpTime=1700003600", "share title=Hi, titleUrl=http://t, sourceName=game, "
                + "sourceUrl=http://s, content=come, url=http://u, imgUrl=http://i, dialogMode=true, notifyIcon=2, "
                + "notifyIconText=n, comment=c, shareType=1, sceneType=0")));
        // The share reaches U8 with every field, but it is reported to Unity as failed.
        assertEquals(Arrays.asList("OnShareFailed()"), unity());
    }

    @Test
    public void adsReachU8AndFailuresReachUnity() {
        start("teltarix");
        unity();
        helper.bannerAd();
        helper.insertAd();
        helper.nativeAd(new U8AdParams());
        helper.rewardAd();
        helper.splashAd();
        helper.nativeClose();
        idle();
        // nativeClose only logs, since no native ad is showing, and it adds nothing to Unity's
        // messages.
        assertTrue(logs("U8SDK").contains("nativeClose: no native ad shown"));
        // Each of the five ad calls fails to Unity with its ad type, in the order the calls were
        // made.
        List<String> expected = new ArrayList<String>();
        for (String type : new String[]{"banner", "insert", "native", "reward", "splash"}) {
            expected.add(json("OnAdsFailed({'resultMsg':'no ad channel for " + type + "'})"));
        }
        assertEquals(expected, unity());
    }

    @Test
    public void lifecycleReachesU8() {
        ChinaMainActivity activity = start("teltarix");
        unity();
        // One round of going to the background and coming back, logged as pause, stop, restart,
        // start and resume.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("open"));
        // RESULT_OK is -1, which is how the logged line shows it.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // a rotation as Android delivers it: the game handles it (configChanges), it is not recreated
        controller.configurationChange(config);
        controller.pause().stop().destroy();
        // The rotation logs orientation 2, ORIENTATION_LANDSCAPE, between the two lifecycle
        // rounds, with no destroy or create in between.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent open",
                "onActivityResult 7 -1", "onRequestPermissionResult 9 [android.permission.CAMERA]=[0]",
                "onConfigurationChanged 2", "onPause", "onStop", "onDestroy"), logs("U8SDK"));
    }
}
