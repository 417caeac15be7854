// Stand-in for the zoomable MImageViewTouch image view (not served): only the members this app calls.
// The PhotoView stand-in's pinch zoom (1x to 4x), telling its listener about each touch.
package com.touchimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

public class MImageViewTouch extends PhotoView {

    public interface OnTouchImageViewListener {
        void onImageTouched();
    }

    private OnTouchImageViewListener listener;

    public MImageViewTouch(Context context) {
        this(context, null);
    }

    public MImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (listener != null) {
            listener.onImageTouched();
        }
        return true;
    }
}
