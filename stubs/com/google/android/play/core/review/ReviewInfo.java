package com.google.android.play.core.review;

/**
 * Stand-in for Play's in-app review token (Play Core is not served here): it carries nothing.
 */
public class ReviewInfo {
}
