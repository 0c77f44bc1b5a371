/*
 * Keeps at most one loaded app-open ad and shows it when the whole process comes back to the
 * foreground. The activity callbacks track which activity is in front, because showing needs one.
 * The process lifecycle's ON_START calls onStart, which either shows the held ad or starts a load.
 * When a shown ad is dismissed, the reference is cleared and a new load begins, so each return to
 * the foreground uses up one ad. isShowingAd stops a second show while one is on screen.
 */
package com.zalvatro.bt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows the app-open ad each time the app comes to the foreground, over the activity in front;
 * when none is loaded it loads one for the next time. Lifecycle events reach it through
 * AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application application;
    AppOpenAd appOpenAd;
    private boolean isShowingAd = false;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        // Both registrations happen here, so building the object is all the wiring needed; App
        // builds it in its onCreate.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Any missing condition falls through to a load instead. For example, on the first
        // foreground appOpenAd is still null, so only a load starts and the ad waits for the next
        // return.
        if (appOpenAd != null && !isShowingAd && currentActivity != null) {
            isShowingAd = true;
            appOpenAd.show(currentActivity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the reference before fetchAd makes the next onStart load rather
                    // than show the used ad again; until a load succeeds it stays null.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }
            });
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        // Only onAdLoaded is overridden, so a load that does not succeed leaves appOpenAd as it
        // was.
        AppOpenAd.load(application, application.getString(R.string.admob_app_open), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the reference, so destroying an activity in the
        // background keeps the one in front.
        if (currentActivity == activity) currentActivity = null;
    }
}
