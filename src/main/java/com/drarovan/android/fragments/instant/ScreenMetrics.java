/*
 * Holds process-wide screen metrics as static state: the display density, a shared screen-size
 * Point and a height offset. The static block runs on first use of the class and needs the
 * GlobalApplication instance to be ready. updateScreenSize rewrites the shared Point in place.
 * getStableBottomInset and fixedHeightOffset feed SizeNotifierRelativeLayout's keyboard-height
 * calculation.
 */
package com.drarovan.android.fragments.instant;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.drarovan.android.GlobalApplication;

import java.lang.reflect.Field;

public class ScreenMetrics
{
    /**
     * Starts at 1, which the static block replaces with the real display density.
     */
    public static float density = 1;
    public static Point screenSize = new Point();
    /**
     * Defaults to 0, and nothing in this class assigns it. It is subtracted from the root height
     * when the keyboard height is worked out.
     */
    public static int fixedHeightOffset;

    static
    {
        density = GlobalApplication.getInstance().getResources().getDisplayMetrics().density;

        updateScreenSize();
    }

    public static int dpToPx(float dp)
    {
        // Rounds up so a small nonzero dp never becomes 0 px; for example, density 1.5 and 3 dp
        // give 4.5, which becomes 5.
        return (int) Math.ceil(density * dp);
    }

    // Reads the hidden stable insets of the view's attach info through reflection
    public static int getStableBottomInset(View view)
    {
        int bottomInset = 0;
        // A null view, a device below Lollipop or any reflection failure (swallowed by the empty
        // catch) all give 0.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                attachInfoField.setAccessible(true);
                Object attachInfo = attachInfoField.get(view);
                if (attachInfo != null)
                {
                    // The field is looked up on the attach info's runtime class, because that
                    // class is not public API.
                    Field stableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
                    stableInsetsField.setAccessible(true);
                    Rect insets = (Rect) stableInsetsField.get(attachInfo);
                    bottomInset = insets.bottom;
                }
            }
            catch (Exception e)
            {
            }
        }

        return bottomInset;
    }

    public static void updateScreenSize()
    {
        try
        {
            WindowManager manager = (WindowManager) GlobalApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (manager != null)
            {
                Display display = manager.getDefaultDisplay();
                if (display != null)
                {
                    // Display.getSize was added in HONEYCOMB_MR2, so older devices use the
                    // deprecated width and height getters instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
                    {
                        screenSize.set(display.getWidth(), display.getHeight());
                    }
                    else
                    {
                        display.getSize(screenSize);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
