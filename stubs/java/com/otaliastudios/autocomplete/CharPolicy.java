// Stand-in for otaliastudios Autocomplete's CharPolicy (not served here): only the members this app calls.
// The popup opens when the character starts a word before the cursor; the query is the text after it.
package com.otaliastudios.autocomplete;

import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;

public class CharPolicy implements AutocompletePolicy {

    private static class QuerySpan {
    }

    private final char character;

    public CharPolicy(char character) {
        this.character = character;
    }

    @Override
    public boolean shouldShowPopup(Spannable text, int cursorPos) {
        for (int i = cursorPos - 1; i >= 0 && !Character.isWhitespace(text.charAt(i)); i--) {
            if (text.charAt(i) == character && (i == 0 || Character.isWhitespace(text.charAt(i - 1)))) {
                onDismiss(text);
                text.setSpan(new QuerySpan(), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldDismissPopup(Spannable text, int cursorPos) {
        return getQueryRange(text) == null;
    }

    @Override
    public CharSequence getQuery(Spannable text) {
        int[] range = getQueryRange(text);
        return range == null ? "" : text.subSequence(range[0], range[1]);
    }

    @Override
    public void onDismiss(Spannable text) {
        for (QuerySpan span : text.getSpans(0, text.length(), QuerySpan.class)) {
            text.removeSpan(span);
        }
    }

    /**
     * The start and end of the query after the trigger character, or null when the cursor is not
     * inside one.
     */
    public static int[] getQueryRange(Spannable text) {
        QuerySpan[] spans = text.getSpans(0, text.length(), QuerySpan.class);
        int end = Selection.getSelectionEnd(text);
        if (spans.length == 0 || text.getSpanStart(spans[0]) < 0 || end < 0) {
            return null;
        }
        int start = text.getSpanStart(spans[0]) + 1;
        if (end < start) {
            return null;
        }
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return null;
            }
        }
        return new int[]{start, end};
    }
}
