/*
 * Shows a full-screen, swipeable pager of images. The image list depends on an integer extra: all
 * asset files (50), the saved favourites (51), or the files of one category. A heart button adds
 * or removes the current image in FavSharedPreference, and its icon is refreshed on every page
 * change. A floating button opens a menu that saves the current asset to a DCIM folder, sets it as
 * the home or lock screen wallpaper, or shares a saved copy with a messaging app. The activity
 * binds to Service in onStart; once connected, an interstitial ad may hold up a menu action, and
 * the close listener registered in setAdsListener later runs the action named by index_ads.
 */
package com.zalvatro.bt.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.zalvatro.bt.Constants;
import com.zalvatro.bt.FavSharedPreference;
import com.zalvatro.bt.R;
import com.zalvatro.bt.adapter.ImagePagerAdapter;
import com.zalvatro.bt.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnClickListener so one switch in onClick serves the back button, the heart and the
 * three menu entries; the main fab and the dimmed background use lambdas instead.
 */
public class ImagePagerActivity extends AppCompatActivity implements View.OnClickListener{

    public static final int INDEX = 2;
    ImageView backBtn;
    ImageView favBtn;
    private ImageView fab4_imgView_lockScreen;
    LinearLayout fab4_lockScreen;
    private ImageView fab00;
    private ImageView fab0;
    private ImageView fab3;
    private ImageView fab;
    LinearLayout fabLayout3;
    LinearLayout fabLayout00;
    LinearLayout fabLayout0;
    View fabBGLayout;
    /**
     * Image-set selector read from the "INDEX" extra, defaulting to 1: 50 means all asset files,
     * 51 the favourites, and any other value indexes Constants.CATEGORY_LABLE.
     */
    int index;
    /**
     * Pending menu action: 1 saves to the device, 2 sets the home wallpaper, 3 sets the lock
     * screen wallpaper. It is read again by the ad close listener, so it decides what runs when a
     * shown ad closes.
     */
    int index_ads;
    private Intent playIntent;
    /**
     * Null until onServiceConnected runs; each ad path checks it and runs the action directly
     * while it is null.
     */
    private Service mService;
    private boolean isFABOpen=false;
    int pos = 0;
    /**
     * With countAd, gates the next menu ad: after an ad shows, countAd ends that call at 1, the
     * next two calls raise it to 2 and then 3, and at 3 this flag turns true again so the fourth
     * call may show an ad.
     */
    boolean show_adsCount = true;
    int countAd = 1;

    ViewPager pager;
    String[] IMAGES;
    FavSharedPreference favSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        favSharedPreference = new FavSharedPreference(ImagePagerActivity.this);
        initiate_FAB();

        Intent intent = getIntent();
        index = intent.getIntExtra("INDEX", 1);

        switch (index) {

            case 50:
                try {
                    IMAGES = Constants.getFileNames(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 51:
                // Snapshot of the favourites, read by index 0 to size-1; removing one later in
                // this session does not shrink the array.
                int favSize = favSharedPreference.getFAV_Size();
                String[] favUlr = new String[favSize];
                for (int i = 0; i < favSize; i++) {
                    favUlr[i] = favSharedPreference.getFAV_URL(i);
                }
                IMAGES = favUlr;
                break;
            default:
                try {
                    IMAGES = Constants.getFileNames(this, Constants.CATEGORY_LABLE[index]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

        }

        // Runs while pos still holds 0, so the heart it sets matches the first image; the check
        // below sets it again for the requested position.
        initiate_Btn();
        pos = intent.getIntExtra(Constants.Extra.IMAGE_POSITION, 0);



        // Sets the heart for the page opened first; onPageSelected repeats this for every later
        // page.
        if (favSharedPreference.isURL_FAV(IMAGES[pos])) {
            favBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
        } else {
            favBtn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        pager = findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(getApplication(), IMAGES));
        // The change listener is added only after this call, so opening at pos does not count as a
        // page selection and cannot show an ad.
        pager.setCurrentItem(pos);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {


                if (favSharedPreference.isURL_FAV(IMAGES[i])) {
                    favBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
                } else {
                    favBtn.setImageResource(R.drawable.ic_favorite_black_24dp);
                }


                // On a swipe, if the service is connected, wants ads and has one loaded, it is
                // shown with ad_closed set to 0, not the 3 used for menu actions.
                if(mService != null)
                {
                    if (mService.getShowAds()){
                        if (mService.mInterstitialAd.isLoaded()) {
                            mService.ad_closed = 0;
                            mService.showAds();
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Looks up the menu views and wires their clicks: the main fab opens or closes the menu
     * depending on isFABOpen, the background closes it, and the four entries go to onClick.
     */
    private void initiate_FAB() {
        fabLayout00 = findViewById(R.id.fabLayout00);
        fabLayout0 = findViewById(R.id.fabLayout0);
        fabLayout3 = findViewById(R.id.fabLayout3);
        fab4_lockScreen = findViewById(R.id.fab_lockScreen);

        fab = findViewById(R.id.fab);
        fab0 = findViewById(R.id.fab0);
        fab00 = findViewById(R.id.fab00);
        fab3 = findViewById(R.id.fab3);

        fab4_imgView_lockScreen = findViewById(R.id.fab4_imgVew_lockScreen);


        fabBGLayout = findViewById(R.id.fabBGLayout);



        fab.setOnClickListener(v -> {
            if(!isFABOpen){
                showFABMenu();
            }else{
                closeFABMenu();
            }
        });

        fabBGLayout.setOnClickListener(v -> closeFABMenu());




        fab0.setOnClickListener(this);
        fab00.setOnClickListener(this);
        fab3.setOnClickListener(this);
        // The lock-screen entry listens on its image view, whose id is the one onClick matches,
        // not on its layout.
        fab4_imgView_lockScreen.setOnClickListener(this);

    }

    /**
     * Finds the back and heart buttons and routes both to onClick. It hides the heart when
     * favourites are shown (index 51) and sets its icon from whether IMAGES[pos] is a favourite.
     */
    private void initiate_Btn() {

        backBtn = findViewById(R.id.pagerBack);
        favBtn = findViewById(R.id.pagerFav);

        if(index == 51) favBtn.setVisibility(View.GONE);

        if (favSharedPreference.isURL_FAV(IMAGES[pos])) {
            favBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
        } else {
            favBtn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        backBtn.setOnClickListener(this);
        favBtn.setOnClickListener(this);

    }

    /**
     * Shows the entries and the background, turns the main fab by 180 degrees, and slides each
     * entry up by a larger dimension (standard_55 to standard_190) so they stack above it.
     */
    private void showFABMenu(){
        isFABOpen=true;

        fabLayout00.setVisibility(View.VISIBLE);
        fabLayout0.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);

        fab4_lockScreen.setVisibility(View.VISIBLE);

        fab.animate().rotationBy(180);

        fabLayout00.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayout0.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
        fabLayout3.animate().translationY(-getResources().getDimension(R.dimen.standard_145));
        fab4_lockScreen.animate().translationY(-getResources().getDimension(R.dimen.standard_190));
    }

    /**
     * Hides the background at once but hides the entries only after their slide back to 0 ends, so
     * they stay visible while moving.
     */
    private void closeFABMenu(){
        isFABOpen=false;

        fabBGLayout.setVisibility(View.GONE);

        fab.animate().rotation(0);

        fabLayout00.animate().translationY(0);
        fabLayout0.animate().translationY(0);
        fab4_lockScreen.animate().translationY(0);

        fabLayout3.animate().translationY(0);
        fab4_lockScreen.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener stays on this view's animator, so it also fires when a later
                // showFABMenu slide ends; this check keeps the entries visible if the menu was
                // reopened.
                if(!isFABOpen){


                    fabLayout00.setVisibility(View.GONE);
                    fabLayout0.setVisibility(View.GONE);
                    fabLayout3.setVisibility(View.GONE);

                    fab4_lockScreen.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pagerBack:
                super.onBackPressed();
                break;

            case R.id.pagerFav:
                // Uses the pager's current item rather than pos, which holds only the starting
                // page.
                String selectedUrl = IMAGES[pager.getCurrentItem()];
                if (favSharedPreference.isURL_FAV(selectedUrl)) {
                    favBtn.setImageResource(R.drawable.ic_favorite_black_24dp);
                    favSharedPreference.removeFromFAV(selectedUrl);
                    utils.showToast(this, getString(R.string.removeFromFav), 300);
                } else {
                    favBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
                    favSharedPreference.addToFAV(selectedUrl);
                    utils.showToast(this, getString(R.string.addToFav), 300);
                }
                break;

            case R.id.fab0:
                check_Permission();
                // Sharing bypasses showAds_, so it never waits for an ad; if the copy fails,
                // copyAsset shows a toast and no share starts.
                shareImageWhatsApp(IMAGES[pager.getCurrentItem()].replaceFirst("assets://",""), pager.getCurrentItem());
                break;

            case R.id.fab00:
                index_ads = 2;
                showAds_();
                break;

            case R.id.fab3:
                index_ads = 1;//save in device
                showAds_();
                break;

            case R.id.fab4_imgVew_lockScreen:
                index_ads = 3;
                showAds_();
                break;
        }
    }

    private void showAds_() {
        // An ad is offered on the first action, or whenever the service asks for ads. While it
        // shows, the action is deferred to the close listener; if no ad is loaded, or the service
        // has not connected yet, the action runs at once.
        if (mService != null && (show_adsCount || mService.getShowAds())) {
            // An ad is loaded: the gate is reset and the action is left to the close listener,
            // which reads index_ads once the ad closes.
            if(mService.mInterstitialAd.isLoaded()) {
                show_adsCount = false;
                countAd = 0;
                mService.ad_closed = 3;
                mService.showAds();
            }

            else {
                switch (index_ads) {
                    case 1:
                        saveImgInDevice();
                        break;

                    case 2:
                        setImgAsWallpaper();
                        break;
                    case 3:
                        setImageAsLockScreenWallpaper();
                        break;
                }
            }
        }
        else{
            switch (index_ads) {
                case 1:
                    saveImgInDevice();
                    break;

                case 2:
                    setImgAsWallpaper();
                    break;
                case 3:
                    setImageAsLockScreenWallpaper();
                    break;
            }
        }

        countAd++;
        if (countAd > 2)
            show_adsCount = true;
    }

    /**
     * Decodes the current asset and sets it as the home screen wallpaper. On API 24 and up
     * FLAG_SYSTEM is passed, leaving the lock screen image alone; older versions use the
     * single-wallpaper call. Any exception, including a missing asset, ends in a short error
     * toast.
     */
    private void setImgAsWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try (InputStream in = new BufferedInputStream(getAssets().open(IMAGES[pager.getCurrentItem()].replaceFirst("assets://","")))) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                wallpaperManager.setBitmap(BitmapFactory.decodeStream(in), null, true, WallpaperManager.FLAG_SYSTEM);
            else
                wallpaperManager.setBitmap(BitmapFactory.decodeStream(in));
            utils.showToast(this, getString(R.string.satAsWallpaperDone), 500);
        } catch (Exception e) {
            e.printStackTrace();
            utils.showToast(this, getString(R.string.canNotSatAsWallpaper), 300);
        }
    }

    /**
     * On API 24 and up, decodes the current asset and sets it only as the lock screen wallpaper
     * with FLAG_LOCK; below that only a fixed toast is shown. Errors show their exception message
     * in a toast.
     */
    private void setImageAsLockScreenWallpaper() {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                try (InputStream in = new BufferedInputStream(getAssets().open(IMAGES[pager.getCurrentItem()].replaceFirst("assets://", "")))) {
                    myWallpaperManager.setBitmap(BitmapFactory.decodeStream(in), null, true, WallpaperManager.FLAG_LOCK);
                }
                utils.showToast(this,"تم تعيين الصورة خلفية لشاشة القفل",500);

            }
            else
                utils.showToast(this,"شاشة القفل غير مدعومة",500);

        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the current asset into the DCIM app folder and toasts on success; copyAsset reports
     * its own failures.
     */
    private void saveImgInDevice() {
        check_Permission();
        String fileName = IMAGES[pager.getCurrentItem()].replaceFirst("assets://","");
        Log.d("file_name",fileName);
        if(copyAsset(fileName, pager.getCurrentItem()))
            utils.showToast(this, getString(R.string.saveImgDone), 300);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with request code 0 when it is not granted;
     * requestPermissions returns before the user answers.
     */
    private void check_Permission() {
        if (ContextCompat.checkSelfPermission(ImagePagerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ImagePagerActivity.this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }
    //To save the file to the external storage
    private boolean copyAsset(String filename, int position) {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        // The target is DCIM/<app name>/A_<position>.jpg; for example, position 4 gives A_4.jpg.
        // The name depends only on position, so saving the same page again overwrites the earlier
        // copy.
        String newDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()  + "/" + getResources().getString(R.string.app_name);
        String newFileName = "/A_"+position+".jpg";
        File appDirectory = new File(newDir);

        if (!appDirectory.exists()) {
            // If mkdirs fails, opening the output stream below throws and lands in the catch.
            appDirectory.mkdirs();
        }
        try {
            in = assetManager.open(filename);
            out = new FileOutputStream(newDir + newFileName);
            copyFile(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, whether a missing asset or a write error, shows the same
            // storage-permission toast.
            utils.showToast(this, getString(R.string.MustHavePermissionToStorage), 500);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks, writing only the count actually read, until read returns -1 at
        // end of stream.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the asset through copyAsset, then sends that file as image/jpg with ACTION_SEND,
     * through a chooser, to the first of two package names found installed. With neither
     * installed, only a long toast is shown.
     */
    public void shareImageWhatsApp(String image, int position) {
        if (!copyAsset(image,position)) return;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        // A content URI, readable by the receiving app, of the file copyAsset just wrote for this
        // position.
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()  + "/" + getResources().getString(R.string.app_name) + File.separator + "A_"+position+".jpg"));

        share.putExtra(Intent.EXTRA_STREAM,photoURI);
        // Lets the receiving app read the content URI without holding storage permission itself.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //Check if WhatsApp is installed
        if (isPackageInstalled("com.whatsapp", this)){
            // setPackage limits the chooser to this one package.
            share.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(share, "Share Image"));
        } else if (isPackageInstalled("com.ob2whatsapp", this)) {
            share.setPackage("com.ob2whatsapp");
            startActivity(Intent.createChooser(share, "Share Image"));
        }
        else {
            Toast.makeText(getApplicationContext(),getString(R.string.WhatsUpNotFound),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks PackageManager for the package's info; NameNotFoundException means it is not installed.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps the bound Service and registers the ad close listener once the connection is made.
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Service.LocalBinder binder = (Service.LocalBinder) service;
            mService = binder.getService();

            setAdsListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Binds only once per instance; playIntent also marks that a bind was made, so returning to
     * the activity does not bind again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(playIntent==null){
            playIntent = new Intent(this, Service.class);
            bindService(playIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when onStart has bound, matching the single bind.
        if (playIntent != null) unbindService(connection);
        super.onDestroy();
    }

    /**
     * Registers a listener with the service that runs the action stored in index_ads. showAds_
     * relies on it for any action held up by an ad.
     */
    private void setAdsListener() {

        Service.OnColsedAdListener onColsedAdListener3 = () -> {
            switch (index_ads) {
                case 1:
                    saveImgInDevice();
                    break;

                case 2:
                    setImgAsWallpaper();
                    break;
                case 3:
                    setImageAsLockScreenWallpaper();
                    break;
            }
        };

        mService.homeListener3(onColsedAdListener3);
    }
}
