/*
 * Reports the current display's width in pixels, read from the context's display metrics.
 */
package com.drarovan.android.utilities;

import android.content.Context;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    private ScreenUtils() { }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
