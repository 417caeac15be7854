/*
 * Sets an action's checked flag and mirrors it as its button's selected state.
 */
package com.drarovan.android.views.richeditor;

public class EditorToggleUtils {
    public static void applyToggle(EditorAction action, boolean checked) {
        action.setChecked(checked);
        action.getButton().setSelected(checked);
    }
}
