package com.drarovan.android.views.richeditor;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.ImageView;

/**
 * Bullet button: turns the lines under the selection into a bullet list, or back into plain lines
 * when the first of them already has a bullet. It keeps no on/off state of its own.
 */
public class BulletAction extends BaseEditorToggle {
    private AREditText editText;
    private ImageView button;

    public BulletAction(ImageView button, AREditText editText) {
        super(editText.getContext());
        this.button = button;
        this.editText = editText;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With only a cursor, start equals end and just the cursor's line is affected.
                applyFormat(BulletAction.this.editText.getEditableText(),
                        BulletAction.this.editText.getSelectionStart(), BulletAction.this.editText.getSelectionEnd());
            }
        });
    }

    /**
     * The toolbar's check state is ignored; the button acts only through its click.
     */
    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public ImageView getButton() {
        return button;
    }

    @Override
    public void applyFormat(Editable editable, int start, int end) {
        String text = editable.toString();
        // Start of the line holding start. With "ab\ncd", start 3 gives 3, and start 2 (on the
        // '\n') gives 0.
        int lineStart = text.lastIndexOf('\n', Math.max(0, start - 1)) + 1;
        // With text such as "\nab", start 0 would search from 0, find that '\n' and give 1.
        if (start == 0) {
            lineStart = 0;
        }
        // The '\n' ending the last selected line, or the text end: "ab\ncd" with end 1 gives 2.
        int lineEnd = text.indexOf('\n', end);
        if (lineEnd < 0) {
            lineEnd = text.length();
        }
        BulletSpan[] bullets = editable.getSpans(lineStart, lineEnd, BulletSpan.class);
        int firstEnd = text.indexOf('\n', lineStart);
        if (firstEnd < 0 || firstEnd > lineEnd) {
            firstEnd = lineEnd;
        }
        boolean firstHasBullet = false;
        for (BulletSpan bullet : bullets) {
            int bulletStart = editable.getSpanStart(bullet);
            int bulletEnd = editable.getSpanEnd(bullet);
            // getSpans also returns spans touching lineStart; one ending there belongs to the line
            // before.
            if (bulletEnd <= lineStart && bulletStart != lineStart) {
                continue; // belongs to the line before
            }
            if (bulletStart <= firstEnd) {
                firstHasBullet = true;
            }
            // Every bullet in the range is removed either way, so the lines end all plain or
            // freshly bulleted below.
            editable.removeSpan(bullet);
        }
        // The first line alone decides: with a bullet, the whole selection becomes plain.
        if (firstHasBullet) {
            return;
        }
        // One bullet per line: a paragraph span has to start and end on line boundaries.
        int from = lineStart;
        while (from <= lineEnd) {
            int to = text.indexOf('\n', from);
            if (to < 0 || to > lineEnd) {
                to = lineEnd;
            }
            // The span takes in its line's '\n' so it ends on a line boundary. "ab\ncd" gets [0,3)
            // and [3,5).
            int spanEnd = to < text.length() ? to + 1 : to;
            editable.setSpan(new BulletSpan(), from, spanEnd, Spanned.SPAN_PARAGRAPH);
            // Stepping past lineEnd ends the loop. Empty text gets one empty span [0,0).
            from = to + 1;
        }
    }
}
