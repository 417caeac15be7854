package com.drarovan.android.views.richeditor;

import android.text.Editable;
import android.text.Spanned;

/**
 * A character format that is on or off (bold, underline): createOptions gives a new span of the
 * format, and applyFormat sets it over a range while checked or cuts it out of the range while not.
 */
public abstract class EditorButtonBase implements EditorAction {

    /**
     * Must return a new span each call, since one span object can sit only once in a text. Its
     * class is what spans are found by.
     */
    public abstract Object createOptions();

    @Override
    public void applyFormat(Editable editable, int start, int end) {
        // An empty range changes nothing.
        if (start >= end) {
            return;
        }
        Class<?> type = createOptions().getClass();
        if (isChecked()) {
            // Touching spans of the same format are merged into one span over the whole run.
            int newStart = start;
            int newEnd = end;
            // Touching spans are returned too, so bold [0,3) plus typing at [3,4) becomes one span
            // [0,4).
            for (Object span : editable.getSpans(start, end, type)) {
                newStart = Math.min(newStart, editable.getSpanStart(span));
                newEnd = Math.max(newEnd, editable.getSpanEnd(span));
                editable.removeSpan(span);
            }
            // EXCLUSIVE_INCLUSIVE grows the span with text typed at its end, but not at its start.
            editable.setSpan(createOptions(), newStart, newEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            for (Object span : editable.getSpans(start, end, type)) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                // Only the range is cut out: span [0,10) cut at [3,5) leaves [0,3) and [5,10).
                if (spanStart < start) {
                    editable.setSpan(createOptions(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end) {
                    editable.setSpan(createOptions(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }
}
