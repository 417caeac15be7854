package com.drarovan.android.views.richeditor;

import android.text.Editable;
import android.widget.ImageView;

/**
 * One formatting button of the note editor's toolbar.
 */
public interface EditorAction {

    /**
     * Decides whether applyFormat adds or removes the format; AREditText applies only checked
     * actions to typed text.
     */
    void setChecked(boolean checked);

    boolean isChecked();

    ImageView getButton();

    /** Applies (or, when unchecked, removes) this format over [start, end) of the text. */
    void applyFormat(Editable editable, int start, int end);
}
