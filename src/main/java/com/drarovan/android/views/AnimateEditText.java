/*
 * Edit text that plays an optional entering animation when it is made visible and an optional
 * leaving animation when it is hidden. Both animations are started from the overridden
 * setVisibility before the superclass applies the new value. The animation setters hook the end of
 * each animation, and when it ends the view tells an optional AnimationFinishedListener. Until an
 * animation is set, visibility changes apply with no animation.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class AnimateEditText  extends AppCompatEditText {
    private Animation inAnimation;
    private Animation outAnimation;
    private AnimationFinishedListener animationFinishedListener;

    public AnimateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public interface AnimationFinishedListener {
        /**
         * The argument is VISIBLE after the entering animation ends and GONE after the leaving one
         * ends.
         */
        void onAnimationFinished(int visiblity);
    }


    public void setAnimationFinishedListener(AnimationFinishedListener animationFinishedListener) {
        this.animationFinishedListener = animationFinishedListener;
    }


    /**
     * The argument must not be null, because a listener is set on it at once; that listener
     * replaces any other listener already on the same Animation object.
     */
    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
        this.inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view became visible when the animation started, so this call finds no
                // change, starts no animation and only reapplies VISIBLE.
                AnimateEditText.this.setVisibility(View.VISIBLE);

                if(AnimateEditText.this.animationFinishedListener != null)
                    animationFinishedListener.onAnimationFinished(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
        this.outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Passes the current value back in, so the visibility does not change and no
                // animation starts.
                AnimateEditText.this.setVisibility(AnimateEditText.this.getVisibility());
                // Reports GONE even when the view was hidden with INVISIBLE.
                if(AnimateEditText.this.animationFinishedListener != null)
                    animationFinishedListener.onAnimationFinished(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public void setVisibility(int visibility) {
        // Animates only on a real change: setting VISIBLE on a visible view goes straight to the
        // superclass. Going from INVISIBLE to GONE still counts as a change and plays the leaving
        // animation.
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
