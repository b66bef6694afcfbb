package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.u8.sdk.verify.UToken;

import java.util.Arrays;

/**
 * Stand-in for the U8 aggregation SDK's U8SDK (no channel behind it), written from this project's callers.
 * 没有渠道: 生命周期只写日志; 渠道的回报 (onResult/onAuthResult/onSwitchAccount) 交给监听器。
 */
public class U8SDK {
    private static final String TAG = "U8SDK";
    private static U8SDK instance;

    private Activity context;
    private Handler mainThreadHandler;
    private IU8SDKListener listener;

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // 初始化成功在主线程上报 (此时游戏还没设置监听器)
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onResult(1, "init success");
            }
        });
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public Activity getContext() {
        return context;
    }

    /** AndroidManifest.xml 里 application 的 meta-data */
    public String getMetaData(String name) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public String getAppKey() {
        return getMetaData("U8_APPKEY");
    }

    /** 投递到主线程 (activity 的 UI 线程) 的消息队列 */
    public void runOnMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    // 渠道调用这些方法把结果交给游戏
    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        listener.onResult(code, msg);
    }

    public void onAuthResult(UToken token) {
        listener.onAuthResult(token);
    }

    public void onSwitchAccount() {
        listener.onSwitchAccount();
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent.getAction());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions) + "="
                + Arrays.toString(grantResults));
    }
}
