package com.drarovan.android.views.richeditor;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * The bold span the bold button sets (written out as &lt;b&gt; in the note's HTML).
 */
public class EditorOptions extends StyleSpan {

    public EditorOptions() {
        // Spans are found by this class, so the bold button sees only its own bold, not other
        // StyleSpans.
        super(Typeface.BOLD);
    }
}
