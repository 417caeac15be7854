/*
 * Stores optional in and out animations through the setters, and the overridden setVisibility
 * starts one only when the requested visibility differs from the current one, so repeating the
 * same value starts nothing.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that plays an in animation when it becomes visible and an out animation when it is hidden,
 * like AnimateTextView.
 */
public class SimpleRelativeAnimator extends RelativeLayout {
    private Animation inAnimation;
    private Animation outAnimation;

    public SimpleRelativeAnimator(Context context) {
        super(context);
    }

    public SimpleRelativeAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    @Override
    public void setVisibility(int visibility) {
        // getVisibility still returns the old value here because super.setVisibility runs only
        // afterwards; this comparison is what detects a real change.
        if (this.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                // A never-set animation is null and is skipped, but the visibility below still
                // changes.
                if (this.inAnimation != null) this.startAnimation(inAnimation);
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                if (this.outAnimation != null) this.startAnimation(outAnimation);
            }
        }

        // Always reached, so the visibility is applied whether or not an animation started.
        super.setVisibility(visibility);
    }
}
