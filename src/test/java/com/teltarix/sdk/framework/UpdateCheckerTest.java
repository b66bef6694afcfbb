package com.teltarix.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.teltarix.sdk.utils.Utils;
import com.teltarix.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void newerVersionOpensDownloadElseToast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiServer server = ApiServer.start(0);
        ApiServer dead = ApiServer.start(0);
        dead.stop();

        setServer(activity, dead.getUrl());
        UpdateChecker.checkUpdate(activity);
        awaitToastOrDialog(1);
        assertEquals(text(activity, "jy_app_version_update_server_err"), ShadowToast.getTextOfLatestToast());

        setServer(activity, server.getUrl());
        UpdateChecker.checkUpdate(activity);
        awaitToastOrDialog(2);
        assertEquals(text(activity, "jy_app_version_update_no_version"), ShadowToast.getTextOfLatestToast());

        server.setLatestVersion(7, "http://download.example/game.apk");
        UpdateChecker.checkUpdate(activity);
        awaitToastOrDialog(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(activity, "jy_app_version_update_dialog_title"), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/game.apk", download.getDataString());
        server.stop();
    }

    private static void setServer(Activity activity, String url) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("serverUrl", url);
    }

    private static String text(Activity activity, String name) {
        return activity.getString(Utils.getStringId(activity, name));
    }

    private static void awaitToastOrDialog(int toasts) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < toasts
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
