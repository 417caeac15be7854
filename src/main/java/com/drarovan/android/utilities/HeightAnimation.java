package com.drarovan.android.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height in a straight line from startHeight to targetHeight, calling
 * requestLayout on every step.
 */
public class HeightAnimation extends Animation {
    View view;
    int startHeight;
    int targetHeight;


    public HeightAnimation(View view, int startHeight, int targetHeight) {
        this.view = view;
        this.startHeight = startHeight;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolate between the start and target height
        if (view.getHeight() != targetHeight) {
            // For example, from 100 to 300 at interpolatedTime 0.5, the height is 100 + 200 × 0.5
            // = 200. Once the view's measured height equals the target, further steps leave it
            // alone.
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }
    }

}
