/*
 * Animates a view's left margin between two values by rewriting its RelativeLayout layout params
 * on every animation frame.
 */
package com.drarovan.android.utilities;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {
    int toMargin;
    View view;
    int fromMargin;
    public MarginAnimation(View view, int fromMargin, int toMargin) {
         this.view=view;
         this.fromMargin=fromMargin;
         this.toMargin=toMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The view must sit in a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // This is a linear blend of the two margins. From 20 to 100 at interpolatedTime 0.25 gives
        // 80 * 0.25 + 20 = 40.
        p.leftMargin = (int) ((toMargin - fromMargin) * interpolatedTime + fromMargin);
        Log.e("leftMargin", String.valueOf(interpolatedTime));
        view.setLayoutParams(p);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
