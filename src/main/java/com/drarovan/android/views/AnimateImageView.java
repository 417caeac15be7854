/*
 * Image view that plays an optional entering animation when it becomes visible and an optional
 * leaving animation when it becomes invisible or gone. The overridden setVisibility starts the
 * animation just before the superclass applies the new value. Each setter hooks the end of its
 * animation. Only the end of the entering animation reaches the optional
 * AnimationFinishedListener, and that call carries no visibility value.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class AnimateImageView extends AppCompatImageView {

private Animation inAnimation;
private Animation outAnimation;
private AnimationFinishedListener animationFinishedListener;

public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        }


public interface AnimationFinishedListener {
    /**
     * Called after the entering animation ends; the end of the leaving animation does not call it.
     */
    void onAnimationFinished();
}


    public void setAnimationFinishedListener(AnimationFinishedListener animationFinishedListener) {
        this.animationFinishedListener = animationFinishedListener;
    }


    /**
     * The argument must be non-null because its listener is set at once. If one Animation object
     * is shared across views, it keeps only the listener of the last view that set it.
     */
    public void setInAnimation(Animation inAnimation) {
    this.inAnimation = inAnimation;
    this.inAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view already became visible when the animation started, so this call sees no
            // change and does not restart the animation.
            AnimateImageView.this.setVisibility(View.VISIBLE);
            if(AnimateImageView.this.animationFinishedListener != null)
                    animationFinishedListener.onAnimationFinished();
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
            // Reapplies the current value, so the visibility stays the same and no new animation
            // starts.
            AnimateImageView.this.setVisibility(AnimateImageView.this.getVisibility());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    });
}


@Override
public void setVisibility(int visibility) {
    // Only a change of value starts an animation. For example, INVISIBLE to GONE plays the leaving
    // animation, while GONE to GONE plays none. The superclass call below runs in every case.
    if(this.getVisibility() != visibility) {
        if(visibility == View.VISIBLE) {
            if(this.inAnimation != null) this.startAnimation(inAnimation);
        } else if(visibility == View.INVISIBLE || visibility == View.GONE) {
            if(this.outAnimation != null) this.startAnimation(outAnimation);
        }
    }

    super.setVisibility(visibility);
}
}
