package com.drarovan.android.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height and width together in straight lines from their start to their
 * target values. willChangeBounds tells the animation framework that the view's bounds change.
 */
public class SizeAnimation extends Animation {
    View view;
    int startHeight;
    int targetHeight;
    int startWidth;
    int targetWidth;

    public SizeAnimation(View view, int startHeight, int targetHeight, int startWidth, int targetWidth) {
        this.view = view;
        this.startHeight = startHeight;
        this.targetHeight = targetHeight;
        this.startWidth = startWidth;
        this.targetWidth = targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolate between the start and target size
        if (view.getHeight() != targetHeight || view.getWidth() != targetWidth) {
            // For example, height 100 to 200 and width 50 to 150 at interpolatedTime 0.25 give 125
            // and 75. Steps keep going while either measured size differs from its target.
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.getLayoutParams().width = newWidth;
            view.requestLayout();
        }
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
