// Stand-in for relex's photodraweeview PhotoDraweeView (not served): only the members this app calls.
// A SimpleDraweeView that zooms with a pinch between the minimum and maximum scale.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private float minimumScale = 1f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private int imageWidth;
    private int imageHeight;
    private final ScaleGestureDetector scaleDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(minimumScale, Math.min(maximumScale, scale * detector.getScaleFactor()));
                // Scales the whole view; the library zooms the image within the view and lets it
                // pan.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** The decoded image size, which bounds the zoom; the view is reset to its fitted scale. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        scale = minimumScale;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
