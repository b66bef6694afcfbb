/*
 * Exercises TeltarixSdk against the test server: the channel checks in init, the cancel and
 * confirm paths of the exit dialog, and forwarding of lifecycle calls to the activity callback.
 * Several tests finish by calling an SDK entry point and checking for the jy_sdk_not_init toast,
 * which is how they show the SDK was reset or never initialised. events records callback order as
 * text, and JUnit creates a new instance for each test, so it starts empty every time.
 */
package com.teltarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;

import com.teltarix.sdk.listener.IActivityListener;
import com.teltarix.sdk.listener.OnExitCallback;
import com.teltarix.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeltarixSdkTest extends SdkTestBase {

    private final StringBuilder events = new StringBuilder();

    @Test
    public void initChecksTheChannel() {
        // This name is 11 characters, one more than the limit the test expects init to enforce.
        meta.putString("channelName", "elevenchars");
        try {
            TeltarixSdk.init(activity, "1001");
            fail("a channel over 10 characters is refused");
        } catch (IllegalArgumentException expected) {
        }
        // With no channelName key at all, the second init must fail as well.
        meta.remove("channelName");
        try {
            TeltarixSdk.init(activity, "1001");
            fail("a missing channel is refused");
        } catch (IllegalArgumentException expected) {
        }
        // Both inits failed, so login must only show the not-initialised toast.
        TeltarixSdk.login(activity);
        idle();
        assertEquals(activity.getString(Utils.getStringId(activity, "jy_sdk_not_init")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitConfirmResetsTheSdkAndCancelKeepsIt() {
        TeltarixSdk.init(activity, "1001");
        OnExitCallback callback = new OnExitCallback() {
            @Override public void onExitConfirm() { events.append("confirm "); }
            @Override public void onExitCancel() { events.append("cancel "); }
        };
        TeltarixSdk.exit(activity, callback);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and report onExitCancel.
        dialog.findViewById(Utils.getId(activity, "exit_cancel")).performClick();
        assertFalse(dialog.isShowing());
        TeltarixSdk.exit(activity, callback);
        idle();
        ShadowDialog.getLatestDialog().findViewById(Utils.getId(activity, "exit_ok")).performClick();
        assertEquals("cancel confirm ", events.toString());
        // Clears earlier toasts so the check below can only match a toast from this login.
        ShadowToast.reset();
        TeltarixSdk.login(activity);
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(Utils.getStringId(activity, "jy_sdk_not_init"))));
    }

    @Test
    public void lifecycleCallsReachTheCallbackAndDestoryResets() {
        TeltarixSdk.init(activity, "1001");
        TeltarixSdk.setActivityCallback(new IActivityListener() {
            @Override public void onResume() { events.append("resume "); }
            @Override public void onPause() { events.append("pause "); }
            @Override public void onRestart() { events.append("restart "); }
            @Override public void onStart() { events.append("start "); }
            @Override public void onNewIntent(Intent intent) { events.append("newIntent "); }
            @Override public void onStop() { events.append("stop "); }
            @Override public void onBackPressed() { events.append("back "); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { events.append("result" + requestCode + " "); }
            @Override public void onDestroy() { events.append("destroy"); }
        });
        // Passing null must leave the callback set above in place, since every event below is
        // still expected.
        TeltarixSdk.setActivityCallback(null);
        TeltarixSdk.onStart();
        TeltarixSdk.onResume();
        TeltarixSdk.onNewIntent(new Intent());
        TeltarixSdk.onActivityResult(7, 0, null);
        TeltarixSdk.onBackPressed();
        TeltarixSdk.onPause();
        TeltarixSdk.onStop();
        TeltarixSdk.onRestart();
        // After destory, SDK calls such as pay must fall back to the not-initialised toast.
        TeltarixSdk.destory();
        assertEquals("start resume newIntent result7 back pause stop restart destroy", events.toString());
        TeltarixSdk.pay(activity, null, null);
        idle();
        assertEquals(activity.getString(Utils.getStringId(activity, "jy_sdk_not_init")), ShadowToast.getTextOfLatestToast());
    }
}
