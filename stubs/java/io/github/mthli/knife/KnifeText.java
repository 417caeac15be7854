// Stand-in for mthli's Knife rich-text editor (not served): only the members this app calls.
// Bold, underline and bullet formats over the selection, HTML in and out through android.text.Html.
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class KnifeText extends EditText {
    public static final int FORMAT_BOLD = 0x01;
    public static final int FORMAT_UNDERLINED = 0x03;
    public static final int FORMAT_BULLET = 0x05;

    public KnifeText(Context context) {
        super(context);
    }

    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bold(boolean valid) {
        characterFormat(valid, StyleSpan.class);
    }

    public void underline(boolean valid) {
        characterFormat(valid, UnderlineSpan.class);
    }

    private Object newSpan(Class<?> type) {
        return type == StyleSpan.class ? new StyleSpan(Typeface.BOLD) : new UnderlineSpan();
    }

    private boolean isFormat(Object span, Class<?> type) {
        return type != StyleSpan.class || ((StyleSpan) span).getStyle() == Typeface.BOLD;
    }

    private void characterFormat(boolean valid, Class<?> type) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            return;
        }
        Editable text = getEditableText();
        for (Object span : text.getSpans(start, end, type)) {
            if (!isFormat(span, type)) {
                continue;
            }
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(newSpan(type), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(newSpan(type), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (valid) {
            text.setSpan(newSpan(type), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Marks each line the selection touches with a plain platform BulletSpan, not the library's
     * own bullet span with its configured color, radius and gap.
     */
    public void bullet(boolean valid) {
        Editable text = getEditableText();
        String s = text.toString();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        int lineStart = start == 0 ? 0 : s.lastIndexOf('\n', start - 1) + 1;
        while (lineStart <= end && lineStart <= s.length()) {
            int lineEnd = s.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = s.length();
            }
            for (BulletSpan span : text.getSpans(lineStart, lineEnd, BulletSpan.class)) {
                text.removeSpan(span);
            }
            if (valid && lineEnd > lineStart) {
                text.setSpan(new BulletSpan(), lineStart, lineEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            lineStart = lineEnd + 1;
        }
    }

    /** True when the whole selection (or the character before the cursor) carries the format. */
    public boolean contains(int format) {
        // Any other format code, such as the library's italic or strikethrough, finds nothing here
        // and gives false, unlike the library, which checks those styles too.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start == end) {
            start = Math.max(0, start - 1);
        }
        if (start >= end) {
            return false;
        }
        Editable text = getEditableText();
        for (int i = start; i < end; i++) {
            boolean found = false;
            if (format == FORMAT_BOLD) {
                for (StyleSpan span : text.getSpans(i, i + 1, StyleSpan.class)) {
                    found |= span.getStyle() == Typeface.BOLD;
                }
            } else if (format == FORMAT_UNDERLINED) {
                found = text.getSpans(i, i + 1, UnderlineSpan.class).length > 0;
            } else if (format == FORMAT_BULLET) {
                found = text.getSpans(i, i + 1, BulletSpan.class).length > 0;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses with the platform Html alone, without the library's own tag handling for bullet lists
     * and its bullet span.
     */
    public void fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT));
        } else {
            setText(Html.fromHtml(source));
        }
    }

    public String toHtml() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.toHtml(getEditableText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        }
        return Html.toHtml(getEditableText());
    }
}
