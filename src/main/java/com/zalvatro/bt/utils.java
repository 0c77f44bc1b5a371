package com.zalvatro.bt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

/**
 * Shared helpers of the activities and the service: network state, toasts, store and web links,
 * and the clean-up of favourites whose images are gone.
 */
public class utils {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The toast is cancelled after the given milliseconds, shorter than Toast's own lengths.
    public static void showToast(Context context, String text, int millis) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(toast::cancel, millis);
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + STORE_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(share, context.getString(R.string.drw_Share)));
    }

    public static void moreApps(Context context) {
        openUrl(context, "https://play.google.com/store/apps/developer?id=" + Uri.encode(context.getString(R.string.developer_name)));
    }

    // The store app's page when a store is installed, else the same page in a browser.
    public static void openAppRating(Context context, String packageName) {
        try {
            openUrl(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openUrl(context, STORE_PAGE + packageName);
        }
    }

    public static void privacyUrl(Context context) {
        openUrl(context, context.getString(R.string.privacy_url));
    }

    private static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Once per app version, drops every stored favourite whose path is not among imageUrls.
     * Walks down from the last slot, since removeFromFAV moves the last slot into the freed one.
     */
    public static void removeUnknownFav(Context context, String[] imageUrls) {
        FavSharedPreference fsp = new FavSharedPreference(context);
        if (fsp.isDeleted(BuildConfig.VERSION_NAME)) return;
        List<String> urls = Arrays.asList(imageUrls);
        for (int i = fsp.getFAV_Size() - 1; i >= 0; i--) {
            String fav = fsp.getFAV_URL(i);
            if (!urls.contains(fav)) fsp.removeFromFAV(fav);
        }
        fsp.setDeleted(BuildConfig.VERSION_NAME);
    }
}
