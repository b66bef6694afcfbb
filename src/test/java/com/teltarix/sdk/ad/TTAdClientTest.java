/*
 * Robolectric tests of the TTAdClient singleton, plus the helpers that GDTSDKClientTest also uses.
 * Recorder turns the adapter's callbacks into one space-separated string, so a whole callback
 * order can be checked with a single assertEquals. setUp nulls the singleton's static field by
 * reflection, inits a new client on a fresh Activity and runs the main looper. The tests then
 * load, show and Destroy ads, running the looper before each assertion.
 */
package com.teltarix.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTAdClientTest {

    /** Records the adapter's calls in order. */
    static class Recorder extends TTAdCallbackAdapter {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onAdLoaded() {
            calls.append("loaded ");
        }

        @Override
        public void onAdShow() {
            calls.append("show ");
        }

        @Override
        public void onAdComplete() {
            calls.append("complete ");
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardAmount, Bundle extraInfo) {
            calls.append("reward ");
        }

        @Override
        public void onAdClosed() {
            calls.append("closed ");
        }

        @Override
        public void onAdFailed() {
            calls.append("failed ");
        }
    }

    /**
     * The null receiver in f.set works only because the field is static; for an instance field,
     * reflection would throw NullPointerException. The Activity is then taken through its setup
     * lifecycle.
     */
    static Activity newActivity(Class<?> client, String field) throws Exception {
        Field f = client.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task that is due at the current Robolectric time; it does not move the clock, so
     * delayed work needs idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been logged under the moyoisdk tag, because
     * the index would be -1.
     */
    static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("moyoisdk");
        return logs.get(logs.size() - 1).msg;
    }

    /** The container the client added last to the activity's content, anchored at the bottom. */
    static FrameLayout bottomContainer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The client's container is taken to be the content's last child, so any view added after
        // it would make this pick the wrong view.
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        return container;
    }

    private final Recorder rec = new Recorder();
    private Activity activity;
    private TTAdClient client;

    @Before
    public void setUp() throws Exception {
        activity = newActivity(TTAdClient.class, "mTTAdClient");
        client = TTAdClient.getInstance();
        // Same arguments as the re-init in the reward test, so that call finds the client already
        // initialised.
        client.init(activity, "5001", 1, true);
        idle();
    }

    @Test
    public void rewardAdLoadsOnceAndReportsInOrder() {
        client.init(activity, "5001", 1, true);
        assertTrue(lastLog().contains("已经初始化TT广告"));
        client.loadRewardAd("reward", rec);
        client.loadRewardAd("reward", rec); // arrives while the first is held
        idle();
        // Two loads were requested but only one "loaded" was reported, so the second was dropped
        // while the first ad was held.
        assertEquals("loaded ", rec.calls.toString());
        client.showRewardAd();
        client.showRewardAd(); // nothing loaded any more
        idle();
        assertEquals("loaded show complete reward closed ", rec.calls.toString());

        Recorder next = new Recorder(); // a later caller hears its own ads
        // This load and the one after Destroy are both reported to next; rec's history stays
        // exactly as it was before.
        client.loadRewardAd("reward", next);
        idle();
        client.Destroy(); // drops the unshown ad, so the next load keeps a new one
        client.loadRewardAd("reward", next);
        idle();
        client.showRewardAd();
        idle();
        assertEquals("loaded loaded show complete reward closed ", next.calls.toString());
        assertEquals("loaded show complete reward closed ", rec.calls.toString());
    }

    @Test
    public void bannerShowsAtBottomUntilLoadErrorOrDestroy() {
        client.loadBannerAd("banner", 0.15f, rec);
        idle();
        FrameLayout container = bottomContainer(activity);
        // Loading adds the bottom container but no banner inside it; the banner view arrives only
        // with showBannerAd.
        assertEquals(0, container.getChildCount());
        client.showBannerAd();
        idle();
        client.showBannerAd(); // nothing loaded any more
        idle();
        assertEquals(1, container.getChildCount());
        // For a banner, showing reports "complete" and no "show" entry.
        assertEquals("loaded complete ", rec.calls.toString());

        // A failing load removes the banner that was showing and adds "failed" to the same
        // Recorder.
        client.loadBannerAd("", 0.15f, rec);
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals("loaded complete failed ", rec.calls.toString());

        client.loadBannerAd("banner", 0.15f, rec);
        idle();
        client.showBannerAd();
        idle();
        assertEquals(1, container.getChildCount());
        client.Destroy();
        // Destroy leaves the container in the content but empties it.
        assertEquals(0, container.getChildCount());

        // the game's Activity is recreated: its banner goes to the new Activity, to the new caller
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder next = new Recorder();
        // After re-init on the second Activity, the next banner is placed there and reported to
        // next only.
        client.init(second, "5001", 1, true);
        client.loadBannerAd("banner", 0.15f, next);
        idle();
        client.showBannerAd();
        idle();
        assertEquals(1, bottomContainer(second).getChildCount());
        assertEquals("loaded complete ", next.calls.toString());
    }
}
