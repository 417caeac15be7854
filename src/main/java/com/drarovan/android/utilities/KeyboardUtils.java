package com.drarovan.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private KeyboardUtils() { }

    /** Hides the keyboard from the activity's focused view (or its window when nothing has focus). */
    public static void hideKeyboard(Context context) {
        // Only an activity has a window to take the focus or token from; other contexts do
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still serves to hide the
            // keyboard.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromView(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput hides the keyboard when it is already up, so this is a toggle rather
            // than a sure show.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /** May be called from any thread (SignUpActivity calls it from a Timer): the work runs on the view's thread. */
    public static void showKeyboard(Context context, final View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Posting moves the work onto the view's UI thread, after pending layout, where
            // requestFocus and showSoftInput take effect.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /** True when the visible window area is shorter than the root view by more than a quarter. */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int hidden = root.getHeight() - visible.height();
        // Example: a root of 2000 px with 1200 px visible hides 800 px, which is more than 500, so
        // the keyboard counts as shown.
        return hidden > root.getHeight() / 4;
    }
}
