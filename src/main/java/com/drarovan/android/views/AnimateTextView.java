/*
 * Text view that, when its visibility changes, first starts a stored entering or leaving animation
 * and then applies the value through the superclass. The animation setters install end listeners
 * that reapply the visibility the view already has, so no animation restarts. This view reports
 * animation ends to no callback. With no animation set, visibility changes behave as in a plain
 * text view.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class AnimateTextView extends AppCompatTextView {
    private Animation inAnimation;
    private Animation outAnimation;

    public AnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires a non-null animation, because the listener is attached straight away; it replaces
     * any listener that Animation object already had.
     */
    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
        this.inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is already VISIBLE at this point, so the override takes the no-change
                // path and only the superclass call runs.
                AnimateTextView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Like setInAnimation, this needs a non-null argument and replaces the animation's current
     * listener.
     */
    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
        this.outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is already hidden, so this keeps its visibility without starting
                // another animation.
                AnimateTextView.this.setVisibility(AnimateTextView.this.getVisibility());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public void setVisibility(int visibility) {
        // VISIBLE picks the entering animation, and both INVISIBLE and GONE pick the leaving one.
        // A repeated value skips both, and super.setVisibility still runs afterwards.
        if (this.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                if (this.inAnimation != null) this.startAnimation(inAnimation);
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                if (this.outAnimation != null) this.startAnimation(outAnimation);
            }
        }

        super.setVisibility(visibility);
    }
}
