/*
 * Forwards every lifecycle, intent, activity result, configuration and permission callback to the
 * U8UnityHelper, each after the matching super call. The only step that differs by channel is the
 * helper's onStart: for the huawei channel it is skipped in onStart and sent from onRestart
 * instead, so the helper still sees restart before start.
 */
package com.torrarel.ptzg.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.torrarel.ptzg.cn.u8sdkhelper.U8UnityHelper;

/**
 * 游戏的启动 Activity: 启动 U8SDK, 并把生命周期转给 U8UnityHelper。
 * Unity 通过 getU8Helper() 调用 U8SDK 接口。
 */
public class ChinaMainActivity extends Activity {

    /**
     * Created in onCreate before any other callback uses it.
     */
    private U8UnityHelper mU8Helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mU8Helper = new U8UnityHelper();
        mU8Helper.initSDK(this);
    }

    public U8UnityHelper getU8Helper() {
        return mU8Helper;
    }

    /** 华为渠道需要初始化后再调用 U8SDK 的 onStart */
    public boolean notHuawei() {
        // The match ignores case, and a null channel name counts as not huawei.
        return !"huawei".equalsIgnoreCase(mU8Helper.getChannelName());
    }

    /** 华为渠道第一次在初始化成功后由 U8UnityHelper 自己调用 onStart (停止后再回来见 onRestart) */
    @Override
    protected void onStart() {
        super.onStart();
        if (notHuawei()) {
            mU8Helper.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mU8Helper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mU8Helper.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mU8Helper.onRestart();
        // Android calls onStart right after onRestart, but onStart skips huawei, so the helper's
        // onStart is sent here, keeping the restart-then-start order.
        if (!notHuawei()) {
            mU8Helper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mU8Helper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mU8Helper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mU8Helper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the helper would never receive the results of activities it
        // starts.
        mU8Helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mU8Helper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mU8Helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
