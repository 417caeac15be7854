/*
 * View pager that holds back its adapter until the view is attached to a window, then installs
 * that adapter and binds a circle indicator to the pager.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import me.relex.circleindicator.CircleIndicator;

public class BannerViewPager extends ViewPager {

    PagerAdapter pagerAdapter;
    CircleIndicator indicator;


    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        // Only stored here; it reaches the pager in onAttachedToWindow.
        pagerAdapter = adapter;
    }
    public void setIndicator(CircleIndicator indicator) {
        this.indicator = indicator;
    }

    // The adapter is only applied once the pager is attached, see setPagerAdapter
    @Override
    public void setAdapter(PagerAdapter adapter) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("keyboard","emoji attachted to window");
        // Runs on every attach, so a detach and reattach installs the same adapter again. An
        // indicator must be set whenever an adapter is, or the next line fails on null.
        if(pagerAdapter != null) {
            super.setAdapter(pagerAdapter);
            indicator.setViewPager(this);
        }
    }


}
