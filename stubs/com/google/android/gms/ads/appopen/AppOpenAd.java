package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for the ads SDK's app-open ad (the SDK is not served here). A load gives an ad when the
 * device has a connected network and none offline; show() of the ad closes it at once, as when the
 * user closes it straight away, and it can't be shown again.
 */
public class AppOpenAd {

    private boolean loaded = true;

    public abstract static class AppOpenAdLoadCallback {
        public abstract void onAdLoaded(AppOpenAd ad);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) callback.onAdLoaded(new AppOpenAd());
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        if (!loaded) return;
        loaded = false;
        callback.onAdDismissedFullScreenContent();
    }
}
