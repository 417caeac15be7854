/*
 * Base for editor actions that keeps a Context for subclasses and reports unchecked unless a
 * subclass overrides isChecked.
 */
package com.drarovan.android.views.richeditor;

import android.content.Context;

public abstract class BaseEditorToggle implements EditorAction {
    protected Context context;

    public BaseEditorToggle(Context context) {
        this.context = context;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
