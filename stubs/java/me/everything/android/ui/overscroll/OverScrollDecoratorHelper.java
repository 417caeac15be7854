// Stand-in for overscroll-decor's OverScrollDecoratorHelper (library not served): only the members this app calls.
// Like the library it turns off the platform's over-scroll glow; the bounce effect itself is not drawn.
package me.everything.android.ui.overscroll;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static void setUpOverScroll(HorizontalScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
