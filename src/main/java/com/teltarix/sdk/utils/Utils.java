/*
 * Static helpers used across the SDK: resource lookup by name, application meta-data, a private
 * preferences store, the overlay permission check and request, package and signature queries,
 * money formatting, text highlighting, asset copying and APK install. The resource helpers resolve
 * names at run time in the calling app's package and return 0 when a name is missing. The overlay
 * pair works in order: call permissionCheck first, call createDialog when it returns false, and
 * the host's onActivityResult then sees PER_RESULT_CODE.
 */
package com.teltarix.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;

public class Utils {

    // 悬浮窗权限申请的requestCode
    public static final int PER_RESULT_CODE = 10086;

    /**
     * This file is separate from the teltarix_users file that UserManager uses; putInt through
     * getLocation all read and write here.
     */
    private static final String PREFS_NAME = "teltarix_sdk";

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Searches context.getPackageName(), so the resource must be packaged into the app running
        // the SDK; the result is 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 读取application的meta-data, 不存在时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Any stored type is turned into text, so an integer value 1001 comes back as the
            // string 1001. An unknown package and an absent key both give null.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * An absent key reads as 0, so callers cannot tell a stored zero from a missing entry.
     */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    /**
     * Stores any string under key; getLocation reads it back, or returns null when it is absent.
     */
    public static void saveLocation(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getLocation(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    /**
     * 是否已有悬浮窗权限
     */
    public static boolean permissionCheck(Activity activity) {
        // Asks the system each time, so it reflects a change made in the settings screen that
        // createDialog opens.
        return Settings.canDrawOverlays(activity);
    }

    /**
     * 申请悬浮窗权限, 结果经onActivityResult(PER_RESULT_CODE)返回
     */
    public static void createDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(getStringId(activity, "jy_float_permission_tip"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens the overlay setting for this app directly; the
                        // cancel button only closes the dialog, and no result is delivered.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, PER_RESULT_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests no extra data; only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 应用签名的MD5, 未安装时返回""
     */
    public static String getSign(Context context, String packageName) {
        // Any failure, including an unknown package, yields an empty string instead of an
        // exception.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // Only the first signature is hashed; each digest byte becomes two lower-case hex
            // digits, giving 32 characters.
            for (byte b : md.digest(info.signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // 分转元: "5099" -> "50.99"
    public static String convertFenToYuan(String fen) {
        // BigDecimal keeps the value exact: "5" gives "0.05" and "100" gives "1.00". Input with
        // more than two decimals makes setScale throw ArithmeticException because no rounding mode
        // is given, and non-numeric input throws NumberFormatException.
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    public static void highLightText(TextView textView, String text, String part) {
        SpannableString span = new SpannableString(text);
        // Only the first occurrence of part is coloured; when part is absent, the text is still
        // set without styling.
        int start = text.indexOf(part);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.RED), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    public static void copyAssets(Context context, String assetName, String destPath) {
        try {
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(new File(destPath));
            byte[] buffer = new byte[4096];
            int len;
            // Copies up to 4096 bytes per pass; read returns -1 at the end of the stream, which
            // ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            // Failures are logged, not thrown, so a caller learns of a failed copy only by
            // checking destPath.
            Log.e("moyoisdk", "copyAssets: " + e.toString());
        }
    }

    public static void showInstallActivity(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Lets a non-Activity context, such as the application or a Service, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
