/*
 * Hands a fixed list of views to a ViewPager: each page is added to the container when the pager
 * asks for it and removed when the pager destroys it, and the view itself serves as the page's
 * key.
 */
package com.tordetix.android.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the launch screen's intro pages, one view a page.
 */
public class LaunchPageAdapter extends PagerAdapter {
    private ArrayList<View> mPages;

    public LaunchPageAdapter(ArrayList<View> pages) {
        // The list is kept, not copied; getCount reads its size on each call.
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page's view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPages.get(position));
        return mPages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
