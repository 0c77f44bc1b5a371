/*
 * Checks Service's ad counters: which tick thresholds arm an ad, that a destroyed service stops
 * counting, and that a connectivity broadcast reloads the interstitial after an offline start.
 */
package com.zalvatro.bt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalvatro.bt.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void adIsArmedAfter51Then61Then56Ticks() throws Exception {
        Service service = Robolectric.setupService(Service.class);
        int[] ticks = {51, 61, 56};
        for (int i = 0; i < ticks.length; i++) {
            // count_ad starts one below each threshold so the next tick arms the ad; count_mx then
            // reads 1, 2, 0, wrapping back to 0 after the third ad.
            service.count_ad = ticks[i] - 1;
            Host.await(service::getShowAds);
            assertEquals((i + 1) % 3, service.count_mx);
            // Clearing the flag makes the next round wait for a fresh arming.
            service.setShowAds(false);
        }
    }

    @Test
    public void destroyedServiceStopsCounting() throws Exception {
        ServiceController<Service> controller = Robolectric.buildService(Service.class).create();
        controller.destroy();
        // Real time passes so that a tick from another thread could be posted, and idling the
        // looper runs it; count_ad must still be 0.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.get().count_ad);
    }

    @Test
    public void adReloadsWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online network can be restored; while offline, the interstitial's load
        // fails.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Service service = Robolectric.setupService(Service.class);
        assertFalse(service.mInterstitialAd.isLoaded());

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await(service.mInterstitialAd::isLoaded);
    }
}
