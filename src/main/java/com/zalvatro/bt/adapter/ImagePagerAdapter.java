/*
 * Feeds a ViewPager one new ImageView per path, filled through the shared ImageLoader. The view
 * itself is the page's key object: isViewFromObject compares it by identity, and destroyItem
 * detaches it.
 */
package com.zalvatro.bt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A page per image path, filled by the image loader.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] imageUrls;

    public ImagePagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are never reused; each call builds a new view.
        ImageView imageView = new ImageView(context);
        ImageLoader.getInstance().displayImage(imageUrls[position], imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
