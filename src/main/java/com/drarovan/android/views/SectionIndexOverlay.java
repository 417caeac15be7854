/*
 * Draws a fast-scroll section index over a ListView whose adapter implements SectionIndexer, and
 * turns touches on it into list jumps. The owning view must forward onSizeChanged, draw and
 * onTouchEvent, and call show when the list scrolls; bounds stays null until onSizeChanged runs. A
 * state machine driven by Handler ticks fades the strip in, holds it while it is touched, waits
 * one second, then fades it out and redraws the list on each step. While a finger drags on the
 * strip, the section under it appears as a large centred bubble and the list jumps to that
 * section.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SectionIndexOverlay {

    /**
     * NORMAL draws nothing and stops ticking; the other three states are fade-in, hold and
     * fade-out.
     */
    private static final int STATE_NORMAL = 0;

    private static final int STATE_SHOW_DIRECTLY = 1;

    private static final int STATE_SHOWING = 2;

    private static final int STATE_HIDING = 3;

    /**
     * Sizes are in dp and converted with density in the constructor; BUBBLESIZE is in sp and
     * scaled by scaledDensity when drawn.
     */
    private static final float MARGIN = 10;

    private static final float INDEX_WIDTH = 20;

    private static final float BUBBLESIZE = 50;

    private static final float BUBBLEPADDING = 5;

    private static final int MESSAGE_TICK = 0;

    private int state = STATE_NORMAL;

    /**
     * Fade level from 0 to 1. It scales the strip background alpha up to 64 and the letter alpha
     * up to 255.
     */
    private float progress;

    /**
     * -1 when no drag is active; otherwise the section whose bubble is drawn.
     */
    private int selectedIndex = -1;

    private int viewWidth;

    private int viewHeight;

    private float density;

    private float scaledDensity;

    private float indexWidth;

    private float verticalPadding;

    private float bubblePadding;

    /**
     * Strip rectangle along the right edge. contains, sectionAt and draw all read it, so they need
     * onSizeChanged to have run first.
     */
    private RectF bounds;

    private boolean dragging = false;

    private ListView listView = null;

    private SectionIndexer sectionIndexer = null;

    /**
     * Stays null when the adapter is not a SectionIndexer.
     */
    private String[] sections = null;

    public SectionIndexOverlay(Context context, ListView list) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        listView = list;
        setAdapter(listView.getAdapter());

        indexWidth = INDEX_WIDTH * density;
        verticalPadding = MARGIN * density;
        bubblePadding = BUBBLEPADDING * density;
    }

    /**
     * Splits the strip's inner height into equal slots. A y above the inner area gives 0, and a y
     * at or past its end gives the last index. Example: top 10, height 220, padding 10, 4 sections
     * gives 50-pixel slots, so y=95 maps to (95-20)/50 = 1.
     */
    private int sectionAt(float y) {
        if (sections == null || sections.length == 0)
            return 0;

        if (y < bounds.top + verticalPadding)
            return 0;
        else if (y >= bounds.top + bounds.height() - verticalPadding)
            return sections.length - 1;
        else
            return (int) ((y - bounds.top - verticalPadding) / ((bounds.height() - 2 * verticalPadding) / sections.length));
    }

    // Animation tick: fades the index in, holds it, then fades it out
    private Handler handler = new Handler() {
        // Each tick moves progress 20% of the remaining distance toward 1 while showing, or toward
        // 0 while hiding. It redraws the list and reschedules itself 10 ms later. Both fades take
        // 11 ticks, since 0.8^11 is the first power below 0.1.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (state) {
                case STATE_SHOW_DIRECTLY:
                    progress += (1.0f - progress) * 0.2;
                    if (progress > 0.9) {
                        progress = 1;

                        // SHOWING cancels pending ticks, but the scheduleTick(10) after the switch
                        // queues one more, and that tick moves the state on to HIDING.
                        setState(STATE_SHOWING);
                    }
                    break;

                // Moving to HIDING queues the first fade-out tick 1000 ms ahead; the return skips
                // the 10 ms reschedule, which would replace it.
                case STATE_SHOWING:
                    setState(STATE_HIDING);
                    return;

                case STATE_HIDING:
                    progress -= progress * 0.2;
                    if (progress < 0.1) {
                        progress = 0;

                        setState(STATE_NORMAL);
                    }
                    break;

                // In NORMAL there is no redraw and no reschedule, so the tick chain ends.
                default:
                    return;
            }
            listView.invalidate();
            scheduleTick(10);
        }
    };

    /**
     * Out-of-range values are ignored. Fade-in starts at progress 0 with an immediate tick, and
     * fade-out starts at 1 after a 1000 ms hold. NORMAL and SHOWING cancel any pending tick.
     */
    private void setState(int newState) {
        if (newState < 0 || newState > 3)
            return;

        state = newState;
        switch (state) {
            case STATE_NORMAL:
                handler.removeMessages(MESSAGE_TICK);
                break;

            case STATE_SHOW_DIRECTLY:
                this.progress = 0;
                scheduleTick(0);
                break;

            case STATE_SHOWING:
                handler.removeMessages(MESSAGE_TICK);
                break;

            case STATE_HIDING:
                this.progress = 1;
                scheduleTick(1000);
                break;
        }
    }

    /**
     * Removing first keeps at most one tick queued, so a repeated call restarts the delay instead
     * of stacking ticks.
     */
    private void scheduleTick(long delay) {
        handler.removeMessages(MESSAGE_TICK);
        handler.sendEmptyMessageAtTime(MESSAGE_TICK, SystemClock.uptimeMillis() + delay);
    }

    /**
     * During HIDING, re-entering HIDING resets progress to 1 and restarts the one-second hold, so
     * the strip stays fully visible while scrolling goes on. Fade-in and SHOWING are left
     * untouched.
     */
    public void show() {
        if (state == STATE_NORMAL)
            setState(STATE_SHOW_DIRECTLY);
        else if (state == STATE_HIDING)
            setState(STATE_HIDING);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Example: density 2, w=720, h=1280 gives padding 20 and width 40, so the strip spans left
        // 660, right 700, top 20, bottom 1260.
        bounds = new RectF(w - verticalPadding - indexWidth, verticalPadding, w - verticalPadding, h - verticalPadding);
    }

    public void draw(Canvas canvas) {

        if (state == STATE_NORMAL) {
            return;
        }

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha((int) (64 * progress));
        backgroundPaint.setAntiAlias(true);
        canvas.drawRoundRect(bounds, 5 * density, 5 * density, backgroundPaint);

        if (sections != null && sections.length > 0) {
            if (selectedIndex >= 0) {
                backgroundPaint = new Paint();
                backgroundPaint.setColor(Color.BLACK);
                backgroundPaint.setAlpha(96);
                backgroundPaint.setAntiAlias(true);
                backgroundPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint textPaint = new Paint();
                textPaint.setColor(Color.WHITE);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(BUBBLESIZE * scaledDensity);

                float length = textPaint.measureText(sections[selectedIndex]);
                // The bubble is a square whose side is the text height plus padding on both sides,
                // centred in the view.
                float size = bubblePadding * 2 + textPaint.descent() - textPaint.ascent();
                RectF rc = new RectF((viewWidth - size) / 2, (viewHeight - size) / 2, (viewWidth - size) / 2 + size, (viewHeight - size) / 2 + size);
                canvas.drawRoundRect(rc, 5 * density, 5 * density, backgroundPaint);

                canvas.drawText(sections[selectedIndex], rc.left + (size - length) / 2 - 1, rc.top + bubblePadding - textPaint.ascent() + 1, textPaint);
            }

            Paint indexPaint = new Paint();
            indexPaint.setColor(Color.WHITE);
            indexPaint.setAlpha((int) (255 * progress));
            indexPaint.setAntiAlias(true);
            indexPaint.setTextSize(12 * scaledDensity);
            // Letters use the same equal slots as sectionAt, so the letter drawn in a slot matches
            // the section a touch there selects. Each letter is centred in its slot both ways.
            float sectionHeight = (bounds.height() - 2 * verticalPadding) / sections.length;
            float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
            for (int i = 0; i < sections.length; ++i) {
                float paddingLeft = (indexWidth - indexPaint.measureText(sections[i])) / 2;
                canvas.drawText(sections[i], bounds.left + paddingLeft, bounds.top + verticalPadding + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint);
            }
        }
    }

    /**
     * A non-indexer adapter leaves the previous indexer and sections unchanged. The cast requires
     * getSections to return a String array.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    /**
     * Horizontally only the left edge is checked, so touches in the margin right of the strip
     * count too.
     */
    public boolean contains(float x, float y) {
        return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }

    /**
     * Returns true only for a down event on the visible strip and for moves during a drag. Up
     * events are always passed on.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only while the strip is visible. Switching to SHOWING cancels the
                // fade ticks, so progress stays where it is until release.
                if (state != STATE_NORMAL && sectionIndexer != null && contains(ev.getX(), ev.getY())) {
                    setState(STATE_SHOWING);
                    dragging = true;
                    selectedIndex = sectionAt(ev.getY());
                    listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    selectedIndex = -1;
                }
                // Release starts the one-second hold before the fade-out.
                if (state == STATE_SHOWING) {
                    setState(STATE_HIDING);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves that leave the strip keep the last selection but are still consumed.
                    if (contains(ev.getX(), ev.getY())) {
                        selectedIndex = sectionAt(ev.getY());
                        listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only acts in SHOWING; fades already in progress are left alone.
     */
    public void hide() {
        if (state == STATE_SHOWING) {
            setState(STATE_HIDING);
        }
    }
}
