/*
 * Shows two image grids, one built from the names that Constants.getFileNames returns and one from
 * favorites stored through FavSharedPreference, and switches between them from an end-side drawer
 * whose rows all go through onClick. On its first start it binds to and starts the ad Service. A
 * tap on a grid item either opens ImagePagerActivity at once, or, when the service has flagged an
 * ad as due and the ad is loaded, shows the interstitial and leaves opening the pager to a
 * callback registered with the service. It also schedules a review prompt and exits on a second
 * back press.
 */
package com.zalvatro.bt.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvatro.bt.BackInAds;
import com.zalvatro.bt.Constants;
import com.zalvatro.bt.FavSharedPreference;
import com.zalvatro.bt.LocaleHelper;
import com.zalvatro.bt.R;
import com.zalvatro.bt.RateApp;
import com.zalvatro.bt.adapter.ImageFavGridAdapter;
import com.zalvatro.bt.adapter.ImageGridAdapter;
import com.zalvatro.bt.songs_ads;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Objects;

import static com.zalvatro.bt.utils.isNetworkAvailable;
import static com.zalvatro.bt.utils.moreApps;
import static com.zalvatro.bt.utils.openAppRating;
import static com.zalvatro.bt.utils.privacyUrl;
import static com.zalvatro.bt.utils.removeUnknownFav;
import static com.zalvatro.bt.utils.shareApp;
import static com.zalvatro.bt.utils.showToast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout Home, Fav, Shr, MorApps, OurApps, MsgUs, RatApp, Transl, Privacy;
    DrawerLayout drawer;
    NavigationView nav_view;
    GridView FavView,homeView;
    ImageButton closeDrawer;
    TextView actionTitle;
    /**
     * Set when the binder connects and cleared by the exit paths; every ad path checks it for null
     * because a tap can arrive before the connection is made.
     */
    public Service mService;
    boolean mBound = false;
    /**
     * Created once in onStart; its null check keeps the service from being bound and started again
     * on later starts, and the same intent later stops it.
     */
    private Intent playIntent;
    /**
     * False between onPause and onResume, so rating dialogs that are posted with a delay are
     * skipped while the activity is hidden.
     */
    boolean isActivityVisably = true;
    /**
     * True while the all-images grid is shown; back exits only from there and otherwise returns to
     * home.
     */
    private boolean ishome = true;
    /**
     * Armed by the first back press and reset by a runnable posted 1500 ms later.
     */
    boolean isExit = false;
    private AbsListView listView;
    private AbsListView listViewFav;
    ImageFavGridAdapter imageGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        nav_view = findViewById(R.id.nav_view);
        homeView = findViewById(R.id.grid);
        FavView = findViewById(R.id.gridFav);
        initialDrawerBtn();
        rateApp();
        gridImgViewerAll();
    }


    /**
     * Routes every drawer row and the close button to this activity's onClick, then sets the title
     * to the home label, which matches the grid shown at start.
     */
    private void initialDrawerBtn() {

        Home = findViewById(R.id.RltvHomeDrw);
        Home.setOnClickListener(this);

        Fav = findViewById(R.id.RltvFavDrw);
        Fav.setOnClickListener(this);

        Shr = findViewById(R.id.RltvShareDrw);
        Shr.setOnClickListener(this);

        MorApps = findViewById(R.id.RltvMoreAppsDrw);
        MorApps.setOnClickListener(this);

        OurApps = findViewById(R.id.RltvAppsDrw);
        OurApps.setOnClickListener(this);

        MsgUs = findViewById(R.id.RltvMessageDrw);
        MsgUs.setOnClickListener(this);

        RatApp = findViewById(R.id.RltvRateDrw);
        RatApp.setOnClickListener(this);

        Transl = findViewById(R.id.RltvLanguageDrw);
        Transl.setOnClickListener(this);

        Privacy = findViewById(R.id.RltvPrivacyDrw);
        Privacy.setOnClickListener(this);

        closeDrawer = findViewById(R.id.btn_close_filter);
        closeDrawer.setOnClickListener(this);
        actionTitle = findViewById(R.id.txt_actionTitle);
        setMainView();
    }

    private void setMainView() {
        actionTitle.setText(getText(R.string.drw_Home));
    }

    private void setFavView() {
        actionTitle.setText(getText(R.string.drw_Fav));
    }

    private void go2Email() {
        // ACTION_SENDTO with a mailto URI offers only apps that handle email; the app name becomes
        // the subject.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.developer_email)));
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(email);
    }

    //// all functions
    // open drawer nav by:
    public void openDrawerBtn(View view) {
        // Uses the end edge, the same gravity that every closeDrawer call here uses.
        drawer.openDrawer(Gravity.END);
    }


    private void rateApp() {

        // Configures RateApp's thresholds before asking below whether the dialog is due.
        RateApp.with(this).setInstallDays(2).setLaunchTimes(3).setRemindInterval(1).monitor();

        if (RateApp.with(this).shouldShowRateDialog() && isNetworkAvailable(getApplicationContext())) {
            // The prompt waits 25000 ms, so the dialogs it leads to check isActivityVisably, since
            // the user may have left by then.
            new Handler().postDelayed(this::showRateMessage, 25000);
        }
    }

    ReviewManager manager;
    ReviewInfo reviewInfo;
    /**
     * On API 21 and up it asks Play Core for a review flow. Success launches the in-app review and
     * clears RateApp's failure count. Failure records one more failure, and the local dialog
     * appears only once the count exceeds 3. Below API 21 the local dialog is used directly.
     */
    private void showRateMessage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> task = manager.requestReviewFlow();
            task.addOnCompleteListener(task_ -> {
                if (task_.isSuccessful()) {
                    reviewInfo = task_.getResult();
                    showPlayStoreRateMessage();
                    RateApp.with(this).clearStoreMsgTimes();
                } else {
                    RateApp.with(this).setNotLoadedStoreMsg();
                    if ( RateApp.with(this).getNotLoadedStoreMsgTimes() > 3){
                        showLocalRateMessage();
                    }
                }
            });
        }
        else {
            showLocalRateMessage() ;
        }
    }
    /**
     * Needs manager and reviewInfo from a successful request in showRateMessage. It pushes
     * RateApp's reminder back with an interval of 3 before launching, and the flow's completion
     * result is ignored.
     */
    private void showPlayStoreRateMessage(){
        if (isActivityVisably) {
            RateApp.with(getApplication()).setRemindInterval(3).remindMeLater();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {
            });
        }
    }

    /**
     * Submit opens the store listing whether or not the network is up, but turns off future rating
     * dialogs only when it is. Remind later defers the prompt and keeps dialogs enabled, and the
     * close icon only cancels.
     */
    private void showLocalRateMessage() {
        if (isActivityVisably) {
            final Dialog dialog = new Dialog(this);

            dialog.setContentView(R.layout.custm_rating);
            TextView submitBtn = dialog.findViewById(R.id.btn_submit);
            TextView remindBtn = dialog.findViewById(R.id.btn_remindMe);
            ImageView exitBtn = dialog.findViewById(R.id.Btn_exit_rate);

            submitBtn.setOnClickListener(view1 -> {
                if (isNetworkAvailable(this))
                    RateApp.with(getApplication()).setAgreeShowDialog(false);
                openAppRating(this,getPackageName());
            });

// remind later
            remindBtn.setOnClickListener(view12 -> {
                RateApp.with(getApplication()).remindMeLater();
                RateApp.with(getApplication()).setAgreeShowDialog(true);
                dialog.cancel();
            });
//exiting from the dialog
            exitBtn.setOnClickListener(view13 -> dialog.cancel());
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame; requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Fills a dialog with one entry from BackInAds. Its exit button unbinds and stops the service
     * and closes every activity in the task, and install opens the advertised package's store
     * page.
     */
    private void exitAdsDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.exit_ad_new);
        TextView app_name = dialog.findViewById(R.id.ad_appName);
        TextView app_description = dialog.findViewById(R.id.ad_appDesc);

        TextView btn_ad_install = dialog.findViewById(R.id.ad_install_btn);
        TextView btn_ad_exit = dialog.findViewById(R.id.ad_exit_btn);

        ImageView iconAppView = dialog.findViewById(R.id.ad_img_icon);
        ImageView ad_main_img = dialog.findViewById(R.id.ad_main_img);
        ImageView cancelAdd = dialog.findViewById(R.id.cancel_exit);

        BackInAds backInAds = new BackInAds();
        songs_ads songs_ads = backInAds.getAd();

        app_name.setText(songs_ads.getApp_name());
        app_description.setText(songs_ads.getApp_description());
        iconAppView.setImageResource(songs_ads.getApp_icon_id());
        ad_main_img.setImageResource(songs_ads.getBnrImg());

        cancelAdd.setOnClickListener(view1 -> dialog.dismiss());
        btn_ad_exit.setOnClickListener(view -> {
            unbindService(connection);
            stopService(playIntent);
            mService = null;
            finishAffinity();
            dialog.dismiss();
            MainActivity.this.finish();
        });

        // onclick to install to the advertisement app
        btn_ad_install.setOnClickListener(view12 -> openAppRating(this, songs_ads.getApp_packageName()));

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Set after show() so that the window fills the screen instead of wrapping its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBackPressed() {

        // From home, a second press within 1500 ms of the first unbinds and stops the service and
        // finishes the task; from favorites, back returns to the home grid.
        if (ishome) {
            if (isExit) {
                unbindService(connection);
                stopService(playIntent);
                mService = null;
                finishAffinity();
                MainActivity.this.finish();
            } else {
                isExit = true;
                showToast(this, getString(R.string.clickAgain2Exit), 700);
                new Handler().postDelayed(() -> isExit = false, 1500);
            }
        } else {
            if (!ishome)
                showHome();
        }
    }

    //// functions 2 bind service
    @Override
    public void onStart() {
        super.onStart();
        // The service is both bound and started, so it keeps running after an unbind until
        // stopService is called.
        if (playIntent == null) {
            playIntent = new Intent(this, Service.class);
            bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // A non-null mService means no exit path has unbound yet, which keeps the service from
        // being unbound and stopped twice.
        if (mService != null) {
            unbindService(connection);
            stopService(playIntent);
            mService = null;
        }
        super.onDestroy();
    }

    /**
     * Gets the service instance through its LocalBinder, which can be cast directly because the
     * service runs in this process.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Service.LocalBinder binder = (Service.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isActivityVisably = true;
        // Reattaches listeners that pause image loading during flings; both grids exist by now
        // because onCreate builds them.
        applyScrollListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisably = false;
    }

    public void rateAppClick(View view) {
        showLocalRateMessage();
    }

    public void shareBtnClick(View view) {
        shareApp(this);
    }

    @Override
    public void onClick(View view) {

        // Both the more-apps row and the our-apps row call moreApps; the rate row checks the
        // network first and shows a toast when it is down.
        switch (view.getId()) {

            case R.id.RltvShareDrw:
                shareApp(this);
                break;

            case R.id.RltvMoreAppsDrw:
                moreApps(this);
                break;

            case R.id.RltvMessageDrw:
                go2Email();
                break;

            case R.id.RltvPrivacyDrw:
                privacyUrl(this);
                break;

            case R.id.RltvFavDrw:
                showFav();
                break;

            case R.id.RltvHomeDrw:
                showHome();
                break;

            case R.id.RltvLanguageDrw:
                // LocaleHelper is given "en"; only the drawer is closed afterwards.
                changeLag();
                drawer.closeDrawer(Gravity.END);
                break;

            case R.id.RltvAppsDrw:
                moreApps(this);
                break;

            case R.id.RltvRateDrw:
                if (isNetworkAvailable(this)) {
                    openAppRating(this,getPackageName());
                } else {
                    showToast(this, getString(R.string.noNetConnectoin), 500);
                }
                break;

            case R.id.btn_close_filter:
                drawer.closeDrawer(Gravity.END);
                break;
        }
    }

    /**
     * Drops only this activity's reference to the favorites adapter; FavView keeps the adapter it
     * last received, and the home grid keeps the one from onCreate.
     */
    private void showHome() {
        ishome = true;
        setMainView();
        FavView.setVisibility(View.INVISIBLE);
        homeView.setVisibility(View.VISIBLE);
        drawer.closeDrawer(Gravity.END);
        imageGridAdapter = null;
    }

    private void showFav() {
        // Rebuilds the favorites adapter from the stored list on each visit, so favorites added
        // since the last visit appear.
        gridImgViewerFav();
        ishome = false;
        setFavView();
        homeView.setVisibility(View.INVISIBLE);
        FavView.setVisibility(View.VISIBLE);
        drawer.closeDrawer(Gravity.END);

    }

    private void changeLag() {
        LocaleHelper.onCreate(this, "en");
    }

    private void gridImgViewerAll() {

        listView = findViewById(R.id.grid);

        // Placeholder that the grid falls back to if Constants.getFileNames throws.
        String[] imageUrls = {"", ""};

        try {

            imageUrls = Constants.getFileNames(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageGridAdapter adapter = new ImageGridAdapter(this, imageUrls);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> startImagePagerActivityFromAllView(position));

        // Building the favorites grid here sets listViewFav before onResume calls
        // applyScrollListener, which would otherwise fail on a null list.
        gridImgViewerFav();

        // Gets the same file list that the home grid shows, after both grids are built.
        removeUnknownFav(this, imageUrls);
    }

    private void gridImgViewerFav() {
        FavSharedPreference fsp = new FavSharedPreference(this);

        int ffSize = fsp.getFAV_Size();
        // Copies favorites by index from 0 to size minus 1; a size of 0 gives an empty grid.
        String[] favUrl = new String[ffSize];

        for (int i = 0; i < ffSize; i++) {

            favUrl[i] = fsp.getFAV_URL(i);
        }

        imageGridAdapter = new ImageFavGridAdapter(this, favUrl);

        listViewFav = findViewById(R.id.gridFav);
        listViewFav.setAdapter(imageGridAdapter);

        listViewFav.setOnItemClickListener((parent, view, position, id) -> startImagePagerActivityFromFav(position));

    }

    /**
     * Same flow as startImagePagerActivityFromAllView, except the pager request carries INDEX 51
     * instead of 50.
     */
    private void startImagePagerActivityFromFav(final int position) {

        Service.OnColsedAdListener listener3 = () -> {
            Intent intent3 = new Intent(MainActivity.this, ImagePagerActivity.class);
            intent3.putExtra("INDEX", 51);
            intent3.putExtra(Constants.Extra.IMAGE_POSITION, position);
            startActivity(intent3);
        };
        // mService is set only in onServiceConnected; until then the pager opens directly.
        // homeListener fills the slot that ad_closed = 1 selects in onAdClosed.
        if (mService != null) mService.homeListener(listener3);
        final Intent intent = new Intent(MainActivity.this, ImagePagerActivity.class);
        intent.putExtra("INDEX", 51);
        intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
        // An ad is shown only when the service has flagged one as due and it is loaded. In that
        // case the pager opens from the listener after the ad closes; otherwise it opens at once.
        if (mService != null && mService.getShowAds()) {
            if (mService.mInterstitialAd.isLoaded()) {
                mService.ad_closed = 1;
                mService.showAds();
            } else
                startActivity(intent);
        } else
            startActivity(intent);

    }

    private void startImagePagerActivityFromAllView(final int position) {

        Service.OnColsedAdListener listener2 = () -> {
            Intent intent2 = new Intent(MainActivity.this, ImagePagerActivity.class);
            intent2.putExtra(Constants.Extra.IMAGE_POSITION, position);
            intent2.putExtra("INDEX", 50);
            startActivity(intent2);
        };

        // Registered on every tap, even when no ad is shown, so the slot always holds the most
        // recent tap's position.
        if (mService != null) mService.homeListener(listener2);
        final Intent intent = new Intent(MainActivity.this, ImagePagerActivity.class);
        intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
        intent.putExtra("INDEX", 50);

        // Example: a tap while showads is true and the ad is loaded sets ad_closed to 1 and opens
        // nothing here; closing the ad runs listener2's pager start.
        if (mService != null && mService.getShowAds() ) {

            if (mService.mInterstitialAd.isLoaded()){
                mService.ad_closed = 1;
                mService.showAds();
            }
            else
                startActivity(intent);
        } else
            startActivity(intent);
    }

    private void applyScrollListener() {
        // The arguments false and true pause ImageLoader only during flings, not during ordinary
        // scrolls.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listViewFav.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }
}
