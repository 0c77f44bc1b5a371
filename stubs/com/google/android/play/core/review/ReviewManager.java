package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play's in-app review manager (Play Core is not served here). As on a device without
 * the store, the review flow can't be loaded; only a test's own call to setStoreAvailable makes it
 * load. Launching the flow completes at once.
 */
public class ReviewManager {

    private static boolean storeAvailable = false;

    public static void setStoreAvailable(boolean available) {
        storeAvailable = available;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return storeAvailable ? new Task<>(true, new ReviewInfo()) : new Task<>(false, null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(true, null);
    }
}
