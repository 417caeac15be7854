/*
 * Shows a horizontal row of five equally weighted star images, with the lit count as the rating.
 * Taps and direct calls both go through setCount, which clamps the value, redraws the stars and
 * notifies the listener only when the count actually changes.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars; tapping a star sets the count to its number (tapping the only lit star
 * clears it) and tells the listener.
 */
public class RatingBar extends LinearLayout {
    private static final int MAX = 5;
    private int count;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChanged(RatingBar ratingBar, int previousCount, int currentCount);
    }

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= MAX; i++) {
            // Each listener captures its own star number, from 1 to 5.
            final int number = i;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping star 3 at a count of 3 keeps 3 and sends no event.
                    setCount(count == 1 && number == 1 ? 0 : number);
                }
            });
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showStars();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int newCount) {
        int previous = count;
        // setCount(9) gives 5, and setCount(-2) gives 0.
        count = Math.max(0, Math.min(MAX, newCount));
        showStars();
        if (listener != null && previous != count) {
            listener.onRatingChanged(this, previous, count);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void showStars() {
        // Child i, counted from 0, is lit when i < count, so a count of 2 lights the first two
        // stars.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < count
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
