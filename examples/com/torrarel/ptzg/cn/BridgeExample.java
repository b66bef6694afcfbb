/*
 * Plays Unity's side of the game bridge under Robolectric: it builds ChinaMainActivity, takes its
 * U8UnityHelper and calls login, custom login, pay, order signing, extra data, share, reward ad
 * and logout with JSON strings shaped as Unity sends them. Log output is sent to stdout so every
 * message Unity receives is printed. Calls that start asynchronous work are followed by idle so
 * main-looper tasks finish before the next call.
 */
package com.torrarel.ptzg.cn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.torrarel.ptzg.cn.u8sdkhelper.U8UnityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game bridge's start: Android starts ChinaMainActivity, then this plays Unity's part —
 * it calls the U8UnityHelper with Unity's JSON and prints every message Unity gets (tag "Unity").
 * Run: mvn -B test -Pexamples -Dtest=BridgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void playUnity() throws Exception {
        // Routes android.util.Log output to System.out.
        ShadowLog.stream = System.out;
        // Robolectric's device has no Android ID; give it one for the guest login
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        // setup() runs the Activity through create, start and resume, so getU8Helper returns a
        // ready helper.
        ChinaMainActivity activity = Robolectric.buildActivity(ChinaMainActivity.class).setup().get();
        U8UnityHelper u8 = activity.getU8Helper();
        System.out.println("channel: " + u8.getChannelName() + ", notHuawei: " + activity.notHuawei());

        u8.login();
        idle();
        u8.loginCustom("player42");
        idle();
        // orderID and notifyUrl are left empty; the same string is passed to pay and to
        // getGenerateSign.
        String pay = "{\"productId\":\"gem60\",\"productName\":\"60 Gems\",\"productDesc\":\"a bag of gems\","
                + "\"price\":6,\"buyNum\":1,\"coinNum\":60,\"serverId\":\"1\",\"serverName\":\"S1\","
                + "\"roleId\":\"r42\",\"roleName\":\"Hero\",\"roleLevel\":12,\"vip\":\"0\",\"orderID\":\"\","
                + "\"extension\":\"ext-42\",\"notifyUrl\":\"\"}";
        u8.pay(pay);
        idle();
        System.out.println("order sign: " + u8.getGenerateSign("player42", pay));
        u8.submitExtraData("{\"dataType\":3,\"serverID\":1,\"serverName\":\"S1\",\"roleID\":\"r42\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"moneyNum\":500,\"roleCreateTime\":1700000000,"
                + "\"roleLevelUpTime\":1700003600}");
        u8.share("{\"title\":\"Join me\",\"titleUrl\":\"\",\"sourceName\":\"\",\"sourceUrl\":\"\","
                + "\"content\":\"Come and play\",\"url\":\"\",\"imgUrl\":\"\",\"dialogMode\":false,\"notifyIcon\":0,"
                + "\"notifyIconText\":\"\",\"comment\":\"\",\"shareType\":1,\"sceneType\":0}");
        u8.rewardAd();
        idle();
        u8.logout();
        idle();
    }

    /**
     * Runs every task currently due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
