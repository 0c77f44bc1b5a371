/*
 * Holds one interstitial ad and runs a timer that ticks once a second to decide when an ad is due.
 * The count must exceed 50, 60 and then 55 ticks in rotation before the service sets showads. The
 * activity reads that flag, and if the ad is loaded it sets ad_closed and calls showAds, which
 * clears the flag. When the ad closes, the listener chosen by ad_closed runs and a new ad loads,
 * while a connectivity receiver lets the timer retry a load once the network returns.
 */
package com.zalvatro.bt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zalvatro.bt.R;
import com.zalvatro.bt.utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class Service extends android.app.Service  {

    public InterstitialAd mInterstitialAd;
    Handler handler;
    Timer timer;
    IntentFilter intentFilter;
    final static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    ////////// interface to listen get ads close state
    Service.OnColsedAdListener listener;
    /**
     * Slots chosen by ad_closed values 2 and 3, filled by homeListener2 and homeListener3.
     */
    Service.OnColsedAdListener listener2;
    Service.OnColsedAdListener listener3;

    public interface OnColsedAdListener {
        void onItemClick_home_img_frag();
    }

    public void homeListener(Service.OnColsedAdListener listener) {
        this.listener = listener;
    }
    public void homeListener2(Service.OnColsedAdListener listener2) {
        this.listener2 = listener2;
    }
    public void homeListener3(Service.OnColsedAdListener listener3) {
        this.listener3 = listener3;
    }

    private final IBinder serviceBind = new LocalBinder();
    /**
     * Ticks since the last ad became due, compared against mx_ads[count_mx].
     */
    int count_ad = 0;
    int count_mx = 0;
    public int ad_closed = 0;
    /**
     * Because the count must exceed the entry, ads become due at tick 51, then 61 ticks later,
     * then 56, and then the cycle repeats.
     */
    int[] mx_ads = {50, 60, 55};
    public boolean showads = false;
    boolean networkSatusChanged = false;
    boolean crntNetStatus = false;
    boolean lstNetStatus = false;

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBind;
    }

    @Override
    public void onDestroy() {
        unregisterNetBroadcastReceiver();
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialADS();

        handler = new Handler();
        counterAds();
        // Baseline for the receiver, so that only a change from offline to online sets
        // networkSatusChanged.
        lstNetStatus = utils.isNetworkAvailable(getApplicationContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        registerNetBroadcastReceiver();
    }

    private void registerNetBroadcastReceiver() {

        // Registered only above API 23; on older versions networkSatusChanged stays false and the
        // timer never retries a load.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            registerReceiver(netBroadcastReceiver, intentFilter);
        }
    }
    private void unregisterNetBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, which is the case at API 23 and below.
        try {
            unregisterReceiver(netBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    private final BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            crntNetStatus = utils.isNetworkAvailable(ctxt);

            if (crntNetStatus != lstNetStatus) {
                if (crntNetStatus) {
                    networkSatusChanged = true;
                }
            }
            lstNetStatus = crntNetStatus;
        }
    };

    public class LocalBinder extends Binder {
        public Service getService() {
            return Service.this;
        }
    }

    private void initialADS() {
        // initial adds
        mInterstitialAd = new InterstitialAd(getApplication());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Loads the next ad right away, and clears the network flag because a load is
                // already under way.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                networkSatusChanged = false;

                switch (ad_closed) {
                    case 1:
                        listener.onItemClick_home_img_frag();
                        break;
                    case 2:
                        listener2.onItemClick_home_img_frag();
                        break;
                    case 3:
                        listener3.onItemClick_home_img_frag();
                        break;

                }
                // Reset so that a later close with no pending tap runs no listener.
                ad_closed = 0;
            }
        });
    }

    /**
     * Timer runs its tasks on a background thread; posting to the Handler made in onCreate moves
     * the ad and counter work to the main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void counterAds() {

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {

                    // Retries only after the network has come back and while no ad is loaded or
                    // loading.
                    if (networkSatusChanged && !mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading() ){
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        networkSatusChanged = false;
                    }

                    count_ad += 1;
                    // The count keeps running while showads is already true; reaching the next
                    // threshold only sets the flag again.
                    if (count_ad > mx_ads[count_mx]) {
                        setShowAds(true);
                        count_ad = 0;
                        count_mx += 1;
                        if (count_mx >= 3) count_mx = 0;
                    }

                });
            }
        };
        // First tick after 1000 ms, then one every 1000 ms, until onDestroy cancels the timer.
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    public void showAds() {
        mInterstitialAd.show();
        setShowAds(false);
    }

    public void setShowAds(boolean TorF) {
        this.showads = TorF;
    }

    public boolean getShowAds() {
        return this.showads;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Does nothing unless an ad is loaded; otherwise it restarts the count at the next threshold
     * in the rotation and shows the ad.
     */
    public void showAdsClkSrviceMode() {
        if (mInterstitialAd.isLoaded()) {
            count_ad = 0;
            count_mx += 1;
            if (count_mx >= 3) count_mx = 0;
            showAds();
        }
    }
}
