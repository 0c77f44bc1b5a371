/*
 * Checks the Home screen end to end through Host.launch. It covers the title, the grid of all
 * images and the favourites grid, the drawer and title-bar links, the language switch, the ad flag
 * kept in the bound service, and the double back press that exits and stops the service. Helpers
 * read the title and reach title-bar buttons by position. Others cut the network through the
 * connectivity shadow, tap a view and return the intent it started, and step the drawer's slide.
 */
package com.zalvatro.bt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvatro.bt.Constants;
import com.zalvatro.bt.FavSharedPreference;
import com.zalvatro.bt.Host;
import com.zalvatro.bt.R;
import com.zalvatro.bt.utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        Host.close();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txt_actionTitle)).getText().toString();
    }

    // The title bar's buttons in their order: menu, title, share, rate.
    static View titleBar(MainActivity main, int index) {
        // Buttons are found by child index under the title's parent, so a change to that layout's
        // order moves them.
        return ((ViewGroup) main.findViewById(R.id.txt_actionTitle).getParent()).getChildAt(index);
    }

    private static void goOffline(Context context) {
        // A null active network makes the connectivity check report offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Intent tap(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void pump(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            // 40 steps of 16 ms make about 640 ms; calling computeScroll after each step moves the
            // drawer's slide on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void startShowsHomeAndBindsAndStartsTheService() throws Exception {
        MainActivity main = Host.launch();
        assertEquals("Home", title(main));
        // The host's own service instance is the one bound, so tests can arm the ad flag through
        // main.mService.
        assertSame(Host.service, main.mService);
        // Launch both binds and starts the service.
        assertEquals(Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void staleFavouritesAreDroppedOncePerVersion() throws Exception {
        FavSharedPreference fav = new FavSharedPreference(app);
        fav.addToFAV("assets://A1/gone.jpg");
        fav.addToFAV("assets://A2/1.jpg");
        fav.addToFAV("assets://A9/gone.jpg");
        Host.launch();
        // Removal walks down from slot 2. A9/gone is removed, A2/1 is kept, then removing A1/gone
        // moves the last slot, A2/1, into slot 0. That leaves one favourite, in slot 0.
        assertEquals(1, fav.getFAV_Size());
        assertEquals("assets://A2/1.jpg", fav.getFAV_URL(0));
        assertFalse(fav.isURL_FAV("assets://A9/gone.jpg"));

        fav.addToFAV("assets://A3/gone.jpg");
        // A second call in the same version returns early, so the stale A3 entry stays and the
        // size is 2.
        utils.removeUnknownFav(app, Constants.getFileNames(app));
        assertEquals(2, fav.getFAV_Size());
    }

    @Test
    public void homeGridShowsEveryImageInOrder() throws Exception {
        MainActivity main = Host.launch();
        GridView grid = main.findViewById(R.id.grid);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(18, adapter.getCount());
        for (int i = 0; i < 18; i++) {
            assertEquals("assets://A" + (i / 2 + 1) + "/" + (i % 2 + 1) + ".jpg", adapter.getItem(i));
        }
        ImageView first = (ImageView) adapter.getView(0, null, grid);
        // getView starts the load; await runs the looper until the drawable arrives.
        Host.await(() -> first.getDrawable() != null);
    }

    @Test
    public void tapOnTheGridOpensThePagerAfterAnArmedAd() throws Exception {
        MainActivity main = Host.launch();
        GridView grid = main.findViewById(R.id.grid);
        grid.performItemClick(null, 3, 3);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // A Home tap sends INDEX 50 and the tapped position.
        assertEquals(50, pager.getIntExtra("INDEX", 0));
        assertEquals(3, pager.getIntExtra(Constants.Extra.IMAGE_POSITION, -1));

        main.mService.setShowAds(true);
        grid.performItemClick(null, 5, 5);
        assertFalse(main.mService.getShowAds());
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra(Constants.Extra.IMAGE_POSITION, -1));
        // The armed flag is used up and exactly one pager start follows the ad.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void armedAdThatIsNotLoadedStaysArmed() throws Exception {
        // Offline the ad cannot load, so the flag stays armed and the tap opens the pager
        // directly.
        goOffline(app);
        MainActivity main = Host.launch();
        main.mService.setShowAds(true);
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, 2, 2);
        assertTrue(main.mService.getShowAds());
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(Constants.Extra.IMAGE_POSITION, -1));
    }

    @Test
    public void favouritesScreenShowsFavouritesAndBackReturnsHome() throws Exception {
        MainActivity main = Host.launch();
        // The favourite is added after launch, and the favourites screen still shows it when
        // opened.
        new FavSharedPreference(app).addToFAV("assets://A4/2.jpg");
        main.findViewById(R.id.RltvFavDrw).performClick();
        GridView favGrid = main.findViewById(R.id.gridFav);
        assertEquals("Favourites", title(main));
        assertEquals(View.VISIBLE, favGrid.getVisibility());
        // The Home grid becomes invisible rather than gone.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.grid).getVisibility());
        assertEquals(1, favGrid.getAdapter().getCount());
        assertEquals("assets://A4/2.jpg", favGrid.getAdapter().getItem(0));

        favGrid.performItemClick(null, 0, 0);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(51, pager.getIntExtra("INDEX", 0));
        assertEquals(0, pager.getIntExtra(Constants.Extra.IMAGE_POSITION, -1));
        ImagePagerActivity opened = Host.start(ImagePagerActivity.class, pager);
        // A pager opened from favourites hides the heart.
        assertEquals(View.GONE, opened.findViewById(R.id.pagerFav).getVisibility());

        // Back on the favourites screen returns to Home instead of exiting.
        main.onBackPressed();
        assertEquals("Home", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.grid).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerOpensClosesAndSwitchesScreens() throws Exception {
        MainActivity main = Host.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        titleBar(main, 0).performClick();
        pump(drawer);
        // The menu button opens the drawer from the end edge.
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        main.findViewById(R.id.btn_close_filter).performClick();
        pump(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.END));

        titleBar(main, 0).performClick();
        pump(drawer);
        main.findViewById(R.id.RltvFavDrw).performClick();
        pump(drawer);
        assertEquals("Favourites", title(main));
        // Choosing an entry also closes the drawer.
        assertFalse(drawer.isDrawerVisible(Gravity.END));
        main.findViewById(R.id.RltvHomeDrw).performClick();
        assertEquals("Home", title(main));
    }

    @Test
    public void drawerAndShareButtonOpenTheirPages() throws Exception {
        MainActivity main = Host.launch();
        for (View share : new View[]{main.findViewById(R.id.RltvShareDrw), titleBar(main, 2)}) {
            share.performClick();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Both share paths send the same chooser, whose text ends with the store link for the
            // app's package.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.bt"));
        }
        assertEquals("https://play.google.com/store/apps/developer?id=Zalvatro", tap(main, R.id.RltvMoreAppsDrw).getDataString());
        // The two apps entries lead to the same developer page.
        assertEquals("https://play.google.com/store/apps/developer?id=Zalvatro", tap(main, R.id.RltvAppsDrw).getDataString());
        assertEquals("https://example.com/privacy", tap(main, R.id.RltvPrivacyDrw).getDataString());
        // With a network, rating opens the market scheme first.
        assertEquals("market://details?id=com.example.bt", tap(main, R.id.RltvRateDrw).getDataString());

        Intent email = tap(main, R.id.RltvMessageDrw);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@example.com", email.getDataString());
        assertEquals("Wallpapers", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateEntryOfflineShowsAToast() throws Exception {
        MainActivity main = Host.launch();
        goOffline(main);
        // Offline, rating starts nothing.
        assertNull(tap(main, R.id.RltvRateDrw));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheWebPageWithoutAStoreApp() throws Exception {
        MainActivity main = Host.launch();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the web page is registered, so the market link fails and
        // the rating falls back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.example.bt"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        assertEquals(web.getDataString(), tap(main, R.id.RltvRateDrw).getDataString());
    }

    @Test
    @Config(qualifiers = "ar")
    public void languageEntrySwitchesToEnglish() throws Exception {
        MainActivity main = Host.launch();
        assertEquals("ar", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        main.findViewById(R.id.RltvLanguageDrw).performClick();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void backAtHomeAsksAgainThenExitsWithinOneAndAHalfSeconds() throws Exception {
        MainActivity main = Host.launch();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 1600 ms is past the 1.5 s window, so the next press only asks again. The press right
        // after it exits and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
