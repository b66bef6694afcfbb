/*
 * Checks for a newer app build. checkUpdate() reads the installed versionCode, posts it with the
 * package name, and compares the server's versionCode with it on the UI thread. A newer version
 * opens a dialog whose confirm button views the returned url. Otherwise a toast reports a server
 * error or that no update exists. All text comes from string resources looked up by name.
 */
package com.teltarix.sdk.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.teltarix.sdk.http.HttpRequest;
import com.teltarix.sdk.http.Response;
import com.teltarix.sdk.http.ResponseCallback;
import com.teltarix.sdk.utils.Utils;

import org.json.JSONObject;

/**
 * 检测更新: 服务器答复本应用最新版本 {"versionCode": n, "url": 下载地址}, 比当前版本新时提示下载
 */
public class UpdateChecker {

    public static final String APP_VERSION_URL = "http://api.example/api/app/version";

    public static void checkUpdate(final Activity activity) {
        // Stays 0 if the package lookup fails, so any positive server versionCode then counts as
        // newer.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        final int current = versionCode;
        HttpRequest.post(activity, APP_VERSION_URL, HttpRequest.form("package", activity.getPackageName(),
                "versionCode", String.valueOf(current)), new ResponseCallback<Object>() {
            @Override
            public void onCallback(final Response<Object> response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response (no reply or unparsable JSON), a code other than "00",
                        // or an obj that is not a JSON object all count as a server error.
                        if (response == null || !"00".equals(response.getCode())
                                || !(response.getObj() instanceof JSONObject)) {
                            toast(activity, "jy_app_version_update_server_err");
                        } else if (((JSONObject) response.getObj()).optInt("versionCode") > current) {
                            showDialog(activity, ((JSONObject) response.getObj()).optString("url"));
                        } else {
                            toast(activity, "jy_app_version_update_no_version");
                        }
                    }
                });
            }
        });
    }

    private static void showDialog(final Activity activity, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle(Utils.getStringId(activity, "jy_app_version_update_dialog_title"))
                .setMessage(Utils.getStringId(activity, "jy_app_version_update_dialog_message"))
                .setPositiveButton(Utils.getStringId(activity, "jy_app_version_update_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_VIEW leaves it to the system to pick the app that opens
                                // the url.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        })
                .setNegativeButton(Utils.getStringId(activity, "jy_app_version_update_dialog_cancel"), null)
                .show();
    }

    private static void toast(Activity activity, String name) {
        // The name is resolved to a resource id at call time.
        Toast.makeText(activity, Utils.getStringId(activity, name), Toast.LENGTH_SHORT).show();
    }
}
