/*
 * Starts the app through the test host and checks that the app-open ad slot is filled again after
 * each return to the foreground, and stays empty after a return made offline. It reads the
 * manager's package-private fields directly.
 */
package com.zalvatro.bt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @After
    public void close() {
        // Ending the activities after the test stops the process lifecycle, so the next launch
        // raises ON_START again.
        Host.close();
    }

    @Test
    public void appOpenAdShowsEachTimeTheAppReturnsToTheForeground() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Host.launch();
        // A loaded ad must already be there right after launch, before any return.
        AppOpenAd first = app.appOpenManager.appOpenAd;
        assertNotNull(first);

        // Shown and closed on return, then loaded anew.
        Host.leaveAndReturn();
        assertNotNull(app.appOpenManager.appOpenAd);
        assertNotSame(first, app.appOpenManager.appOpenAd);

        // Offline, the shown ad leaves none behind until the app returns online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.leaveAndReturn();
        // Offline, the shown ad is cleared and the new load cannot fill the slot. Back online, the
        // next return's onStart finds no ad and loads one.
        assertNull(app.appOpenManager.appOpenAd);
        shadowOf(cm).setActiveNetworkInfo(online);
        Host.leaveAndReturn();
        assertNotNull(app.appOpenManager.appOpenAd);
    }
}
