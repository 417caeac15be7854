// Stand-in for the lib.keyboard.visibility.event helper (no library found): only the members this app calls.
// Watches the activity's content layout: when the visible area is shorter than the content by more
// than a quarter of the screen the keyboard counts as open; each change is reported once.
package lib.keyboard.visibility.event;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibility {

    public static void setListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                boolean isOpen = screenHeight - visible.height() > screenHeight / 4;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
