/*
 * Drives the rate prompt under Robolectric. Each test seeds the counters RateApp reads from shared
 * preferences, launches the main activity through Host, moves the main looper's clock forward, and
 * checks the dialog and the counters. The store review flow fails unless a test enables it, and
 * the after-method turns that static switch off again so it can't leak into later tests.
 */
package com.zalvatro.bt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.play.core.review.ReviewManager;
import com.zalvatro.bt.Host;
import com.zalvatro.bt.R;
import com.zalvatro.bt.RateApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        ReviewManager.setStoreAvailable(false);
        Host.close();
    }

    // What RateApp has counted so far: the install date, the launches and the failed store loads.
    private void counted(int daysSinceInstall, int launches, int storeFailures) {
        // commit writes synchronously, so RateApp sees the values at once; the install date is now
        // minus the days, e.g. 2 days puts it 172,800,000 ms back.
        app.getSharedPreferences("rate_app", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysSinceInstall))
                .putInt("launch_times", launches)
                .putInt("store_msg_times", storeFailures)
                .commit();
    }

    private static void wait(int seconds) {
        // Moves the main looper's clock forward by the given seconds, running the tasks that fall
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void promptFallsBackToTheLocalDialogAfterMoreThanThreeStoreFailures() throws Exception {
        counted(2, 2, 2);
        Host.launch();
        // The failed store request lands between 24 and 25 seconds after launch: the count is
        // still 2 at 24 seconds and 3 one second later, with no dialog shown.
        wait(24);
        assertEquals(2, RateApp.with(app).getNotLoadedStoreMsgTimes());
        wait(1);
        assertEquals(3, RateApp.with(app).getNotLoadedStoreMsgTimes());
        assertFalse(shown());

        // With three failures already counted, the next launch shows the local dialog, and its
        // submit button opens the store page and ends the prompt.
        MainActivity main = Host.launch();
        wait(25);
        assertTrue(shown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals("market://details?id=com.example.bt", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(RateApp.with(app).shouldShowRateDialog());
    }

    @Test
    public void promptUsesTheStoreReviewFlowWhenItLoads() throws Exception {
        // The review flow loads and completes at once, so no dialog shows, the failure count drops
        // from 2 to 0 and the prompt is no longer due.
        ReviewManager.setStoreAvailable(true);
        counted(3, 5, 2);
        Host.launch();
        wait(25);
        assertFalse(shown());
        assertEquals(0, RateApp.with(app).getNotLoadedStoreMsgTimes());
        assertFalse(RateApp.with(app).shouldShowRateDialog());
    }

    @Test
    public void promptWaitsForLaunchesDaysAndTheNetwork() throws Exception {
        RateApp rate = RateApp.with(app).setInstallDays(2).setLaunchTimes(3).setRemindInterval(1);
        // 1 day with 5 launches misses the 2-day limit, 2 days with 2 launches misses the 3-launch
        // limit, and 2 days with 3 launches meets both.
        counted(1, 5, 0);
        assertFalse(rate.shouldShowRateDialog());
        counted(2, 2, 0);
        assertFalse(rate.shouldShowRateDialog());
        counted(2, 3, 0);
        assertTrue(rate.shouldShowRateDialog());

        // With no active network, the failure count stays at 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.launch();
        wait(25);
        assertEquals(0, rate.getNotLoadedStoreMsgTimes());
    }

    @Test
    public void rateButtonOpensTheDialogThatRemindsLaterOrCloses() throws Exception {
        counted(3, 5, 0);
        MainActivity main = Host.launch();
        // Title-bar item 3 opens the rate dialog on demand; remind-me closes it and defers the
        // prompt, and the exit button only closes it.
        MainActivityTest.titleBar(main, 3).performClick();
        assertTrue(shown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remindMe).performClick();
        assertFalse(shown());
        assertFalse(RateApp.with(app).shouldShowRateDialog());

        MainActivityTest.titleBar(main, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Btn_exit_rate).performClick();
        assertFalse(shown());
    }
}
