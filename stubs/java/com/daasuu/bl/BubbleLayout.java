// Stand-in for daasuu's BubbleLayout (library not served): only the members this app calls.
// A FrameLayout that draws a speech-bubble background whose arrow points up at the arrow position.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrowSize;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    /**
     * Any bubble attributes in attrs are ignored: the colour is always white and the arrow always
     * points up, whereas the library reads these from XML.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        arrowSize = 8 * getResources().getDisplayMetrics().density;
        arrowPosition = 12 * getResources().getDisplayMetrics().density;
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowSize, getPaddingRight(), getPaddingBottom());
    }

    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = arrowSize;
        canvas.drawRoundRect(new RectF(0, arrowSize, getWidth(), getHeight()), radius, radius, paint);
        Path arrow = new Path();
        arrow.moveTo(arrowPosition, arrowSize);
        arrow.lineTo(arrowPosition + arrowSize, 0);
        arrow.lineTo(arrowPosition + 2 * arrowSize, arrowSize);
        arrow.close();
        canvas.drawPath(arrow, paint);
        super.onDraw(canvas);
    }
}
