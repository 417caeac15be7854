// Stand-in for MikeOrtiz's TouchImageView 1.x (not served): only the members this app calls.
// The PhotoView stand-in's pinch zoom (1x to 4x), telling its listener about each touch.
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

public class TouchImageView extends PhotoView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private OnTouchImageViewListener listener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (listener != null) {
            // Called on each touch event, moved or not.
            listener.onMove();
        }
        return true;
    }
}
