/*
 * View pager whose swiping can be switched off. While disabled it neither intercepts nor handles
 * touch events, so only code can change the page.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely while paging is off, so the pager never
        // begins tracking a drag.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }


    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }


}
