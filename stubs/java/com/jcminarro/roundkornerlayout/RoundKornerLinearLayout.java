// Stand-in for RoundKornerLayouts' RoundKornerLinearLayout (library not served): only the members this app calls.
// A LinearLayout whose children are clipped to rounded corners, each corner with its own radius.
package com.jcminarro.roundkornerlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundKornerLinearLayout extends LinearLayout {
    // top-left, top-right, bottom-right, bottom-left
    private final float[] radii = new float[4];
    private final Path path = new Path();

    public RoundKornerLinearLayout(Context context) {
        super(context);
    }

    public RoundKornerLinearLayout(Context context, AttributeSet attrs) {
        // XML radius attributes are ignored, unlike the library; only setCornerRadius sets
        // corners.
        super(context, attrs);
    }

    public void setCornerRadius(float radius, CornerType cornerType) {
        if (cornerType == CornerType.ALL) {
            java.util.Arrays.fill(radii, radius);
        } else {
            radii[cornerType.ordinal() - 1] = radius;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
