// Stand-in for the zoomable MImageViewTouch image view (not served): only the members this app calls.
// An ImageView that zooms with a pinch (1x to 4x) and tells its listener about each touch.
package com.touchimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class MImageViewTouch extends ImageView {

    public interface OnTouchImageViewListener {
        void onImageTouched();
    }

    private OnTouchImageViewListener listener;

    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public MImageViewTouch(Context context) {
        this(context, null);
    }

    public MImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    public boolean isZoomed() {
        return zoom > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (listener != null) {
            listener.onImageTouched();
        }
        return true;
    }
}
