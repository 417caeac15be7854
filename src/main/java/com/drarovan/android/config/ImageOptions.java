/*
 * Builds image transformation path strings, scaled by the screen density read through one shared
 * instance's Context. getInstance creates the instance on its first call and returns it
 * afterwards, keeping that first Context and ignoring any later one.
 */
package com.drarovan.android.config;

import android.content.Context;

import com.drarovan.android.utilities.ScreenUtils;

public class ImageOptions {

    private static ImageOptions instance = null;
    public Context context;

    private ImageOptions(Context context) {
        this.context = context;
    }

    public static ImageOptions getInstance(Context context) {
        if (instance == null) {
            instance = new ImageOptions(context);
        }
        return instance;
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Float concatenation prints the density with a decimal point, so density 2.0 gives
     * w_400,h_400,r_max/q_80,w_50,h_50,dpr_2.0,f_webp/. The small, medium and large variants
     * differ only in their w and h values.
     */
    public String getTinyUrl() {
        return "w_400,h_400,r_max/q_80,w_50,h_50,dpr_" + getDensity() + ",f_webp/";
    }

    public String getSmallUrl() {
        return "w_400,h_400,r_max/q_80,w_70,h_70,dpr_" + getDensity() + ",f_webp/";
    }

    public String getMediumUrl() {
        return "w_400,h_400,r_max/q_80,w_100,h_100,dpr_" + getDensity() + ",f_webp/";
    }

    public String getLargeUrl() {
        return "w_400,h_400,r_max/q_80,w_120,h_120,dpr_" + getDensity() + ",f_webp/";
    }

    /**
     * Uses the width from ScreenUtils.getScreenWidth and has no dpr segment.
     */
    public String getScreenWidthUrl() {
        return "q_80,w_" + ScreenUtils.getScreenWidth(this.context) + ",f_webp/";
    }
}
