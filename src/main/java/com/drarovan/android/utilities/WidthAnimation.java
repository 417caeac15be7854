package com.drarovan.android.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width in a straight line from startWidth to targetWidth.
 * willChangeBounds tells the animation framework that the view's bounds change.
 */
public class WidthAnimation extends Animation {
    View view;
    int startWidth;
    int targetWidth;

    /**
     * Initialize the animation
     */
    public WidthAnimation(View view, int $startWidth, int $targetWidth) {
        this.view = view;
        startWidth = $startWidth;
        targetWidth = $targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolate between the start and target width
        if (view.getWidth() != targetWidth) {

            // For example, from 0 to 240 at interpolatedTime 0.75, the width is 180. Once the
            // measured width equals the target, further steps leave it alone.
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);


            view.getLayoutParams().width = newWidth;
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
