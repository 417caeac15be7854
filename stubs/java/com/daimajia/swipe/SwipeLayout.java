// Stand-in for daimajia's SwipeLayout (library not served): only the members this app calls.
// A FrameLayout whose top (last) child slides left over the bottom child: a leftward drag or open()
// reveals the bottom view, a rightward drag or close() covers it again; listeners hear each change.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean leftSwipeEnabled = true;
    private boolean open;
    private float downX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public boolean isLeftSwipeEnabled() {
        return leftSwipeEnabled;
    }

    /**
     * This stub never returns Middle, unlike the library, which reports Middle while the surface
     * is partly dragged.
     */
    public Status getOpenStatus() {
        return open ? Status.Open : Status.Close;
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /**
     * The surface jumps to its end position with a single onUpdate, whereas the library's open()
     * animates it and reports updates along the way.
     */
    public void open() {
        if (open) {
            return;
        }
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        open = true;
        int offset = bottom() == null ? 0 : -bottom().getWidth();
        if (surface() != null) surface().setTranslationX(offset);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, offset, 0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close() {
        if (!open) {
            return;
        }
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        open = false;
        if (surface() != null) surface().setTranslationX(0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, 0, 0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return leftSwipeEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!leftSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // The drag distance in pixels is passed as xvel, where the library gives the
                // release velocity; the surface also does not follow the finger during the move as
                // it does in the library.
                for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, dx, 0);
                if (dx < -touchSlop) {
                    open();
                } else if (dx > touchSlop) {
                    close();
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
