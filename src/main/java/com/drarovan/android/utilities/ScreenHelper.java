/*
 * Converts dp to pixels with the display density of the given context, rounding to the nearest
 * pixel. toPixels is the same conversion.
 */
package com.drarovan.android.utilities;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class ScreenHelper {

    private static ScreenHelper instance;

    private ScreenHelper() { }

    public static ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

    public int dpToPx(Context context, int dp) {
        // At density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
