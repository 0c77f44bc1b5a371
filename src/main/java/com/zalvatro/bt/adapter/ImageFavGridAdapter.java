package com.zalvatro.bt.adapter;

import android.content.Context;

/**
 * The favourites grid's adapter: the same cells as the all-images grid.
 */
public class ImageFavGridAdapter extends ImageGridAdapter {

    public ImageFavGridAdapter(Context context, String[] imageUrls) {
        super(context, imageUrls);
    }
}
