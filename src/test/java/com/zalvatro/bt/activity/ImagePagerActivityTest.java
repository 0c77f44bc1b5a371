/*
 * Exercises the full-screen pager opened from the app's grids. It covers paging with the favourite
 * heart, the floating action rows, saving, setting wallpapers, sharing and leaving. It also checks
 * how these actions use the service's ad flag and the pager's show_adsCount flag. Each test starts
 * from Host.launch, so the service is bound, and close ends the activities so the next test starts
 * afresh. Saved copies are checked in the Wallpapers folder under DCIM in external storage.
 */
package com.zalvatro.bt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.zalvatro.bt.FavSharedPreference;
import com.zalvatro.bt.Host;
import com.zalvatro.bt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        Host.close();
    }

    // Opens the pager the way the user does: a tap on the Home grid.
    private static ImagePagerActivity openPager(int position) throws Exception {
        MainActivity main = Host.launch();
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, position, position);
        // Tapping the grid only records the intent; Host.start then builds the pager from that
        // intent, and the tapped position becomes the current page.
        return Host.start(ImagePagerActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static int heart(ImagePagerActivity pager) {
        // The heart's state is read from the drawable resource it was made from: black when not a
        // favourite, red when it is one.
        return shadowOf(((ImageView) pager.findViewById(R.id.pagerFav)).getDrawable()).getCreatedFromResId();
    }

    private static File saved(int position) {
        // The file name carries the pager position; for example, position 3 gives
        // Wallpapers/A_3.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Wallpapers/A_" + position + ".jpg");
    }

    @Test
    public void swipeShowsTheNextImageWithItsHeartAndAnArmedAd() throws Exception {
        new FavSharedPreference(app).addToFAV("assets://A3/1.jpg");
        ImagePagerActivity pager = openPager(3);
        ViewPager viewPager = pager.findViewById(R.id.pager);
        assertEquals(3, viewPager.getCurrentItem());
        // Opened from Home, the pager holds the whole list of 18 images.
        assertEquals(18, viewPager.getAdapter().getCount());
        assertEquals(R.drawable.ic_favorite_black_24dp, heart(pager));
        // Waits until the first page's image has loaded before swiping.
        Host.await(() -> viewPager.getChildCount() > 0 && ((ImageView) viewPager.getChildAt(0)).getDrawable() != null);

        Host.service.setShowAds(true);
        viewPager.setCurrentItem(4);
        assertEquals(R.drawable.ic_favorite_red_24dp, heart(pager));
        // Changing page while the flag is armed uses the flag up.
        assertFalse(Host.service.getShowAds());
    }

    @Test
    public void otherIndexPagesOneCategoryFolder() throws Exception {
        Host.launch();
        // Any INDEX other than Home's 50 pages one category folder; 2 gives folder A3 with its two
        // images.
        Intent intent = new Intent(app, ImagePagerActivity.class).putExtra("INDEX", 2);
        ImagePagerActivity pager = Host.start(ImagePagerActivity.class, intent);
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("assets://A3/1.jpg", pager.IMAGES[0]);
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() throws Exception {
        // By the Home ordering, page 6 is A4/1.jpg.
        ImagePagerActivity pager = openPager(6);
        FavSharedPreference fav = new FavSharedPreference(app);
        pager.findViewById(R.id.pagerFav).performClick();
        assertTrue(fav.isURL_FAV("assets://A4/1.jpg"));
        assertEquals(R.drawable.ic_favorite_red_24dp, heart(pager));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        pager.findViewById(R.id.pagerFav).performClick();
        assertFalse(fav.isURL_FAV("assets://A4/1.jpg"));
        // Adding and then removing leaves the list empty.
        assertEquals(0, fav.getFAV_Size());
        assertEquals(R.drawable.ic_favorite_black_24dp, heart(pager));
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuButtonOpensAndClosesTheActionRows() throws Exception {
        ImagePagerActivity pager = openPager(0);
        // The five rows that the menu button shows and hides together.
        int[] rows = {R.id.fabLayout00, R.id.fabLayout0, R.id.fabLayout3, R.id.fab_lockScreen, R.id.fabBGLayout};
        pager.findViewById(R.id.fab).performClick();
        for (int row : rows) assertEquals(View.VISIBLE, pager.findViewById(row).getVisibility());
        // A second of idling lets the opening finish before the second click, and the closing
        // finish before the rows are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int row : rows) assertEquals(View.GONE, pager.findViewById(row).getVisibility());
    }

    @Test
    public void saveShowsAnAdOnTheFirstActionThenCopiesTheImage() throws Exception {
        // Page 3 is A2/2.jpg, so the copy must match that asset byte for byte.
        ImagePagerActivity pager = openPager(3);
        pager.findViewById(R.id.fab3).performClick();
        // The first action shows an ad and leaves show_adsCount false.
        assertFalse(pager.show_adsCount);
        assertEquals("The image is saved", ShadowToast.getTextOfLatestToast());
        try (InputStream asset = app.getAssets().open("A2/2.jpg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved(3).toPath()));
        }

        // Without an ad the action runs at once; the third action after an ad allows the next.
        saved(3).delete();
        pager.findViewById(R.id.fab3).performClick();
        // The copy was deleted first, so its presence proves that this click saved again.
        assertTrue(saved(3).exists());
        assertFalse(pager.show_adsCount);
        pager.findViewById(R.id.fab3).performClick();
        assertTrue(pager.show_adsCount);
    }

    @Test
    public void wallpaperButtonsSetHomeAndLockScreen() throws Exception {
        // Page 1 is A1/2.jpg; fab00 sets the home-screen bitmap.
        ImagePagerActivity pager = openPager(1);
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        pager.findViewById(R.id.fab00).performClick();
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("The wallpaper is set", ShadowToast.getTextOfLatestToast());

        Host.service.setShowAds(true);
        // With the flag armed, the lock-screen button uses the flag up and still sets the lock
        // bitmap.
        pager.findViewById(R.id.fab4_imgVew_lockScreen).performClick();
        assertFalse(Host.service.getShowAds());
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void shareSendsTheImageToWhatsAppOrSaysItIsMissing() throws Exception {
        ImagePagerActivity pager = openPager(2);
        // Page 2 is A2/1.jpg. No package of that name is installed yet, so the share only shows a
        // toast.
        pager.findViewById(R.id.fab0).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        pager.findViewById(R.id.fab0).performClick();
        // The started intent is a chooser that wraps a send aimed at the installed package,
        // carrying a content uri with read permission.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider is created from the manifest entry that the uri's authority resolves to, so
        // the query can reach it. The reported size must equal the saved copy of page 2.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider(stream.getAuthority(), 0));
        try (Cursor shared = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(saved(2).length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A copy that fails sends nothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(pager).clearNextStartedActivities();
        saved(2).delete();
        saved(2).getParentFile().delete();
        // With the permission granted, a plain file put in place of the Wallpapers folder makes
        // the copy fail. The test expects the permission toast and no started activity.
        assertTrue(saved(2).getParentFile().createNewFile());
        pager.findViewById(R.id.fab0).performClick();
        assertEquals("Saving needs the storage permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pager).getNextStartedActivity());
        // Removes the blocking file so later tests can create the folder again.
        saved(2).getParentFile().delete();
    }

    @Test
    public void tapsBeforeTheServiceConnectsOpenAndActAtOnce() throws Exception {
        // The service can't be bound here, yet the save still runs at once and a tap on a
        // favourite still opens the pager.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, Service.class));
        new FavSharedPreference(app).addToFAV("assets://A1/2.jpg");
        ImagePagerActivity pager = openPager(3);
        pager.findViewById(R.id.fab3).performClick();
        assertTrue(saved(3).exists());

        MainActivity main = Host.launch();
        main.findViewById(R.id.RltvFavDrw).performClick();
        ((GridView) main.findViewById(R.id.gridFav)).performItemClick(null, 0, 0);
        // 51 marks the favourites list, against 50 for Home.
        assertEquals(51, shadowOf(main).getNextStartedActivity().getIntExtra("INDEX", 0));
    }

    @Test
    public void leavingThePagerUnbindsItFromTheService() throws Exception {
        openPager(0);
        // Two connections are open while Home and the pager are both started; closing them
        // releases every one.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        Host.close();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void backButtonClosesThePager() throws Exception {
        ImagePagerActivity pager = openPager(0);
        pager.findViewById(R.id.pagerBack).performClick();
        // The back button finishes the pager.
        assertTrue(pager.isFinishing());
    }
}
