package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for Play's in-app review factory (Play Core is not served here).
 */
public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
