/*
 * Backs a grid with an array of image paths. Each position maps to one path, and its id is the
 * position itself. getView hands a new or reused ImageView to the shared ImageLoader, which App
 * must have initialised first.
 */
package com.zalvatro.bt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvatro.bt.R;

/**
 * A grid cell per image path, filled by the image loader.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] imageUrls;

    public ImageGridAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return imageUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast directly, so the grid must only give back views that this adapter
        // made.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // New cells take the full column width and a fixed height from the grid_cell
            // dimension, and the image is cropped to fill them.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.grid_cell)));
        }
        // A reused cell is passed again, and the loader puts the image for the new position into
        // it.
        ImageLoader.getInstance().displayImage(imageUrls[position], imageView);
        return imageView;
    }
}
