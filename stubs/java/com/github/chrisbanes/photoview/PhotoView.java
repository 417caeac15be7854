// Stand-in for chrisbanes' PhotoView 2.x (not served): only the members this app calls.
// An ImageView that zooms with a pinch (1x to 4x).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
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

    public boolean isZoomed() {
        return zoom > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinch zoom is handled here, unlike PhotoView, which also pans and zooms on double
        // tap.
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
