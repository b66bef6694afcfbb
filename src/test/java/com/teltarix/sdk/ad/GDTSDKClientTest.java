/*
 * Robolectric tests of the GDTSDKClient singleton's reward and banner ads, built on the Recorder
 * and helpers from TTAdClientTest. Each test drives load, show, Destroy and init, runs the main
 * looper after every step, and then compares the callback order the Recorder wrote. setUp clears
 * the client's static field before getInstance, so no state carries over from an earlier test.
 */
package com.teltarix.sdk.ad;

import static com.teltarix.sdk.ad.TTAdClientTest.bottomContainer;
import static com.teltarix.sdk.ad.TTAdClientTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GDTSDKClientTest {

    /**
     * Shared by both tests; where a clean history is needed, a test clears it with setLength(0) or
     * uses a new Recorder.
     */
    private final TTAdClientTest.Recorder rec = new TTAdClientTest.Recorder();
    private Activity activity;
    private GDTSDKClient client;

    @Before
    public void setUp() throws Exception {
        // The static mGDTAdClient field is set to null before getInstance runs, so a client left
        // by an earlier test is not reused.
        activity = TTAdClientTest.newActivity(GDTSDKClient.class, "mGDTAdClient");
        client = GDTSDKClient.getInstance();
        client.init(activity, "1101", true, false);
        idle();
    }

    @Test
    public void rewardAdReportsInOrderAndExpiredAdReloadsThenShows() {
        // A second init on the same Activity only logs that the client is already set up; lastLog
        // reads the newest line under the moyoisdk tag.
        client.init(activity, "1101", true, false);
        assertTrue(TTAdClientTest.lastLog().contains("已经初始化GDT广告"));
        client.setChannel(3);
        // A show with nothing loaded adds nothing to the history, which is why the expected string
        // starts with the following load's "loaded".
        client.showRewardAd(); // nothing loaded
        client.loadRewardAd("reward", rec);
        idle();
        client.showRewardAd();
        idle();
        assertEquals("loaded show complete reward closed ", rec.calls.toString());

        rec.calls.setLength(0);
        client.loadRewardAd("reward", rec);
        idle();
        // idleFor moves the Robolectric clock 31 minutes ahead, so the held ad is stale; the show
        // then loads again before showing, which gives the two "loaded" entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        client.showRewardAd();
        idle();
        assertEquals("loaded loaded show complete reward closed ", rec.calls.toString());

        client.Destroy(); // drops the ad: the next load builds one with the new (empty) pos id
        TTAdClientTest.Recorder next = new TTAdClientTest.Recorder(); // and reports to its caller
        client.loadRewardAd("", next);
        idle();
        assertEquals("failed ", next.calls.toString());
    }

    @Test
    public void bannerShowsAtBottomUntilDestroyAndLoadErrorFails() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Nothing is loaded yet, so the Activity's content gets no child at all.
        client.showBannerAd(); // nothing loaded
        assertEquals(0, content.getChildCount());
        client.loadBannerAd("banner", 0.15f, rec);
        idle();
        // After the load, bottomContainer checks that the content's last child is a FrameLayout
        // anchored at the bottom.
        FrameLayout container = bottomContainer(activity);
        client.showBannerAd();
        assertEquals(1, container.getChildCount());
        client.Destroy();
        assertEquals(0, container.getChildCount());

        // rec was not cleared after the earlier load, so its history reads "loaded failed ".
        client.loadBannerAd("", 0.15f, rec);
        idle();
        assertEquals("loaded failed ", rec.calls.toString());

        // the game's Activity is recreated: the banner goes to the new Activity, to the new caller
        client.Destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        TTAdClientTest.Recorder next = new TTAdClientTest.Recorder();
        // Re-initialising with the new Activity moves the banner there, and only the new Recorder
        // hears the load.
        client.init(second, "1101", true, false);
        client.loadBannerAd("banner", 0.15f, next);
        idle();
        client.showBannerAd();
        assertEquals(1, bottomContainer(second).getChildCount());
        assertEquals("loaded ", next.calls.toString());
    }
}
