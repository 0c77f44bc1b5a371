package com.zalvatro.bt;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application class: sets up the image loader before any grid or pager needs it, and the
 * app-open ad.
 */
public class App extends Application {

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        appOpenManager = new AppOpenManager(this);
    }
}
