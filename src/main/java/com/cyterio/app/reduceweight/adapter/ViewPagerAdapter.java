/*
 * Pager adapter over a fixed list of views: each page is the view itself, added to the pager when
 * it is needed and removed when it leaves. A view must not have another parent when it is added.
 */
package com.cyterio.app.reduceweight.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter whose pages are the given views, in list order.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> mviews;

    public ViewPagerAdapter(ArrayList<View> views) {
        mviews = views;
    }

    @Override
    public int getCount() {
        return mviews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the page to the pager and returns the same view as its key.
        container.addView(mviews.get(position));
        return mviews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets a later instantiateItem add it again without a second parent.
        container.removeView((View) object);
    }
}
