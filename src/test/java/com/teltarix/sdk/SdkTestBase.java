/*
 * Each test gets a fresh ApiServer, a Robolectric Activity whose meta-data points serverUrl at
 * that server, and an SDK reset through TeltarixSdk.exit; the server is stopped afterwards.
 * Main-thread work that the SDK posts runs only when a test calls idle or waitFor, so assertions
 * on toasts and dialogs come after one of them.
 */
package com.teltarix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.teltarix.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * SDK tests: the account server stand-in on a free port, the SDK pointed at it, a game Activity, SDK state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected ApiServer server;
    protected Activity activity;
    protected Bundle meta;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Edits the package's live meta-data bundle, so Utils.getMetaData sees whatever tests put
        // here; subclasses add or remove keys such as channelName.
        meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        meta.putString("serverUrl", server.getUrl());
        TeltarixSdk.exit(activity);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come from background HTTP threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after about 10 seconds; until then it checks every 20 ms and drains the looper
        // before each check, so posted results land first.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
