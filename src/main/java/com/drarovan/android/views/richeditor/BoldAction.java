/*
 * Bold toolbar button for the rich editor. Each click flips checked, mirrors it as the button's
 * selected state, then applies the format to the editor's current selection.
 */
package com.drarovan.android.views.richeditor;

import android.view.View;
import android.widget.ImageView;

public class BoldAction extends EditorButtonBase {
    private AREditText editText;
    private ImageView button;

    /**
     * Starts false. setChecked changes it without updating the button, while a click updates both.
     */
    private boolean checked;

    public BoldAction(ImageView button, AREditText editText) {
        this.button = button;
        this.editText = editText;
        bindButton(this.button);
    }

    public void bindButton(ImageView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;

                // The flag and the button are updated before applyFormat runs on the selection.
                EditorToggleUtils.applyToggle(BoldAction.this, checked);
                // Without an editor, a click changes only the toggle.
                if (editText != null) {
                    applyFormat(editText.getEditableText(), editText.getSelectionStart(), editText.getSelectionEnd());
                }
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Each call returns a new, default-constructed EditorOptions.
     */
    @Override
    public Object createOptions() {
        return buildOptions();
    }

    public EditorOptions buildOptions() {
        return new EditorOptions();
    }

    @Override
    public ImageView getButton() {
        return button;
    }
}
