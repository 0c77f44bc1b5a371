package android.app.wallpaper;

/**
 * Test-only stand-in for an SDK 36 class that Robolectric 4.18.1's wallpaper shadow names and the
 * SDK 35 android-all jar lacks; without it WallpaperManager can't load under Robolectric.
 */
public final class WallpaperDescription {
}
