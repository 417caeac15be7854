package com.drarovan.android.views.richeditor;

import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;

/**
 * Underline button: same behaviour as BoldAction with an underline span.
 */
public class UnderlineAction extends EditorButtonBase {
    private AREditText editText;
    private ImageView button;

    private boolean checked;

    public UnderlineAction(ImageView button, AREditText editText) {
        this.button = button;
        this.editText = editText;
        bindButton(this.button);
    }

    public void bindButton(ImageView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;

                EditorToggleUtils.applyToggle(UnderlineAction.this, checked);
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

    @Override
    public Object createOptions() {
        return new UnderlineSpan();
    }

    @Override
    public ImageView getButton() {
        return button;
    }
}
