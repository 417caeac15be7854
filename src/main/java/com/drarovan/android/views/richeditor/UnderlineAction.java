package com.drarovan.android.views.richeditor;

import android.text.style.UnderlineSpan;
import android.widget.ImageView;

/**
 * Underline button: same behaviour as BoldAction with an underline span.
 */
public class UnderlineAction extends BoldAction {

    public UnderlineAction(ImageView button, AREditText editText) {
        super(button, editText);
    }

    @Override
    public Object createOptions() {
        // Found by type UnderlineSpan, so underlines loaded from HTML merge and split like the
        // button's own.
        return new UnderlineSpan();
    }
}
