/*
 * Tests UpdateChecker.checkUpdate against three server states: unreachable, up to date, and
 * offering a newer version. Each run points the serverUrl meta-data at a server, clears the toast
 * record, and waits until a toast or an alert dialog appears before checking which one it was. In
 * the newer-version case, the test presses the dialog's positive button and checks that it starts
 * a view Intent for the download URL.
 */
package com.teltarix.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltarix.sdk.SdkTestBase;
import com.teltarix.sdk.utils.Utils;
import com.teltarix.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class UpdateCheckerTest extends SdkTestBase {

    @Test
    public void newerVersionOpensDownloadElseToast() throws Exception {
        // Port 0 lets the server bind any free port; stopping it at once leaves a URL where
        // nothing listens, so the check fails to connect.
        ApiServer dead = ApiServer.start(0);
        dead.stop();

        meta.putString("serverUrl", dead.getUrl());
        UpdateChecker.checkUpdate(activity);
        awaitToastOrDialog();
        assertEquals(text("jy_app_version_update_server_err"), ShadowToast.getTextOfLatestToast());

        meta.putString("serverUrl", server.getUrl());
        UpdateChecker.checkUpdate(activity);
        awaitToastOrDialog();
        assertEquals(text("jy_app_version_update_no_version"), ShadowToast.getTextOfLatestToast());

        // The server now offers a version with a download URL, so the dialog is shown instead of a
        // toast.
        server.setLatestVersion(7, "http://download.example/game.apk");
        UpdateChecker.checkUpdate(activity);
        awaitToastOrDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("jy_app_version_update_dialog_title"), shadowOf(dialog).getTitle().toString());
        // The click's Intent is read from the Activity's shadow after the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/game.apk", download.getDataString());
    }

    private String text(String name) {
        return activity.getString(Utils.getStringId(activity, name));
    }

    private static void awaitToastOrDialog() throws Exception {
        // Clearing the toasts first keeps a toast from the previous run from ending this wait.
        ShadowToast.reset();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }
}
