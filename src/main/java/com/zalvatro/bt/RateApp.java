/*
 * Records in a private preferences file when the app was installed, how often it was launched and
 * when the user last deferred the prompt. It combines these records with thresholds set through
 * the chained setters to decide whether to prompt. monitor runs per launch: it stamps the install
 * time once and counts the launch. shouldShowRateDialog then needs all four of its checks to pass.
 * The thresholds live only in memory on the singleton and start at zero, so they must be set
 * before asking.
 */
package com.zalvatro.bt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Decides when the rating prompt shows, from counts kept in SharedPreferences: the install date,
 * the launches, the last "remind me later" and the failed loads of the store's review flow.
 */
public class RateApp {

    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String REMIND_DATE = "remind_date";
    private static final String AGREE_SHOW_DIALOG = "agree_show_dialog";
    private static final String STORE_MSG_TIMES = "store_msg_times";

    private static RateApp instance;

    private final Context context;
    private final SharedPreferences preferences;
    private int installDays;
    private int launchTimes;
    private int remindInterval;

    private RateApp(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
    }

    // One instance for the application, whichever of its contexts asks.
    public static RateApp with(Context context) {
        Context app = context.getApplicationContext();
        // A different application context builds a new instance, which drops any thresholds set on
        // the old one.
        if (instance == null || instance.context != app) instance = new RateApp(app);
        return instance;
    }

    public RateApp setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public RateApp setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public RateApp setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public void monitor() {
        SharedPreferences.Editor editor = preferences.edit();
        // A stored 0 means not yet stamped, so the first call records the install time and later
        // calls keep it. Both changes go out in the single apply below.
        if (preferences.getLong(INSTALL_DATE, 0) == 0) editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(LAUNCH_TIMES, preferences.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    public boolean shouldShowRateDialog() {
        // With installDays 3 and launchTimes 5, the prompt needs at least 5 monitored launches and
        // 3 days since the first monitor call. If remindMeLater was never called, REMIND_DATE
        // reads as 0, so the remind check measures from the epoch and passes.
        return preferences.getBoolean(AGREE_SHOW_DIALOG, true)
                && preferences.getInt(LAUNCH_TIMES, 0) >= launchTimes
                && isDaysOld(INSTALL_DATE, installDays)
                && isDaysOld(REMIND_DATE, remindInterval);
    }

    private boolean isDaysOld(String key, int days) {
        // The threshold in days is turned into milliseconds. A threshold of 0 passes as long as
        // the clock has not gone back before the stored time.
        return System.currentTimeMillis() - preferences.getLong(key, 0) >= TimeUnit.DAYS.toMillis(days);
    }

    public void remindMeLater() {
        preferences.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply();
    }

    public void setAgreeShowDialog(boolean agree) {
        preferences.edit().putBoolean(AGREE_SHOW_DIALOG, agree).apply();
    }

    public void setNotLoadedStoreMsg() {
        // Read and write are separate steps; clearStoreMsgTimes sets the count back to zero.
        preferences.edit().putInt(STORE_MSG_TIMES, getNotLoadedStoreMsgTimes() + 1).apply();
    }

    public int getNotLoadedStoreMsgTimes() {
        return preferences.getInt(STORE_MSG_TIMES, 0);
    }

    public void clearStoreMsgTimes() {
        preferences.edit().putInt(STORE_MSG_TIMES, 0).apply();
    }
}
