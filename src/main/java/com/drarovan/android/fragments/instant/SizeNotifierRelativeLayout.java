/*
 * A RelativeLayout that reports the soft keyboard's height to a KeyboardHeightListener after each
 * layout pass. It takes the root view's height, subtracts ScreenMetrics' fixed offset and stable
 * bottom inset, then subtracts the window's visible frame height. Whatever remains is treated as
 * the keyboard.
 */
package com.drarovan.android.fragments.instant;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SizeNotifierRelativeLayout extends RelativeLayout
{
    private Rect visibleFrame = new Rect();

    /**
     * Public field that callers assign directly. While it is null, onLayout skips the measurement
     * entirely.
     */
    public KeyboardHeightListener keyboardListener;

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (keyboardListener != null)
        {
            // The part of the usable height not covered by the visible frame is taken up by the keyboard
            View rootView = getRootView();
            int usableViewHeight = rootView.getHeight() - ScreenMetrics.fixedHeightOffset - ScreenMetrics.getStableBottomInset(rootView);
            this.getWindowVisibleDisplayFrame(visibleFrame);
            // Example: a root height of 1920 with no offset or inset, and a visible frame from 0
            // to 1100, gives 820. With the keyboard closed the frame spans 1920, which gives 0.
            int keyboardHeight = usableViewHeight - (visibleFrame.bottom - visibleFrame.top);

            // This is called on every layout pass, even when the height has not changed.
            keyboardListener.onKeyboardHeightChanged(keyboardHeight);
        }
    }

    public interface KeyboardHeightListener
    {
        void onKeyboardHeightChanged(int height);
    }
}
