/*
 * Square ring chart that draws a full background track and then up to three coloured arcs, one per
 * segment, filled clockwise from the top up to the current progress. onMeasure sizes the view from
 * its width and builds the arc bounds and stroke widths that onDraw uses, so measuring must come
 * before drawing. Segment sizes and progress are sweep angles in degrees, passed straight to
 * drawArc. Each setProgress call redraws the view.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CloudSettingChart extends View {

    Context context;

    /**
     * Starts at 0. setSegments sets it to -90, which puts the first arc's start at the top, since
     * drawArc measures angles clockwise from the three o'clock position.
     */
    float startAngle;
    float firstSegment;
    float secondSegment;
    float thirdSegment;
    float totalValue;
    float progress;

    int size = 0;
    float strokeWidth = 0;

    Paint trackPaint;
    Paint firstPaint;
    Paint secondPaint;
    Paint thirdPaint;

    RectF outerRect;
    RectF middleRect;
    RectF innerRect;

    public CloudSettingChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#DAE3F0"));

        firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstPaint.setStyle(Paint.Style.STROKE);
        firstPaint.setColor(Color.parseColor("#1CBCB4"));

        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setColor(Color.parseColor("#F5A623"));

        thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdPaint.setStyle(Paint.Style.STROKE);
        thirdPaint.setColor(Color.parseColor("#7ED321"));
    }

    /**
     * Progress is one sweep in degrees across all segments. For example, 150 with segments of 120,
     * 90 and 60 fills the first arc and 30 degrees of the second.
     */
    public void setProgress(float newProgress) {
        progress = newProgress;
        invalidate();
    }

    /**
     * Does not redraw; the new segments appear at the next invalidate, such as one from
     * setProgress.
     */
    public void setSegments(float first, float second, float third) {
        startAngle = -90;
        firstSegment = first;
        secondSegment = second;
        thirdSegment = third;
        totalValue = first + second + third;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track and the arcs share one centre and radius. For a width of 300 the stroke is 20,
        // the track has radius 130 around (150, 150), and the arc bounds run from 20 to 280.
        canvas.drawCircle(size/2, size/2, size/2 - strokeWidth, trackPaint);


        // Zero or negative progress draws only the track.
        if(progress < firstSegment) {
            if(progress > 0) {
                canvas.drawArc(outerRect, startAngle, progress, false, firstPaint);
            }
        } else if(progress < firstSegment + secondSegment) {
            canvas.drawArc(outerRect, startAngle, firstSegment, false, firstPaint);
            canvas.drawArc(middleRect, startAngle + firstSegment, progress - firstSegment, false, secondPaint);
        } else {
            // From here the first two arcs are drawn in full and the third sweeps the rest. For
            // example, progress 250 with segments of 120, 90 and 60 gives a third arc starting at
            // 120 degrees past the top and sweeping 40. That sweep is not capped at thirdSegment.
            canvas.drawArc(outerRect, startAngle, firstSegment, false, firstPaint);
            canvas.drawArc(outerRect, startAngle + firstSegment, secondSegment, false, secondPaint);
            if(thirdSegment > 0) {
                canvas.drawArc(outerRect, startAngle + firstSegment + secondSegment, progress - (firstSegment + secondSegment), false, thirdPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is ignored: the width becomes both dimensions, and the stroke is one fifteenth of
        // it.
        size = getMeasuredWidth();
        strokeWidth = size/15.0f;

        // Each bound is inset by one stroke width on every side so the ring stays inside the view.
        outerRect = new RectF(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);
        middleRect = new RectF(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);
        innerRect = new RectF(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);


        trackPaint.setStrokeWidth(strokeWidth);
        firstPaint.setStrokeWidth(strokeWidth);
        secondPaint.setStrokeWidth(strokeWidth);
        thirdPaint.setStrokeWidth(strokeWidth);

        setMeasuredDimension(size, size);
    }
}
