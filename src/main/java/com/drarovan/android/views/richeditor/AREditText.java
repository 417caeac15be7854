/*
 * A TextWatcher records the range each edit inserted and, once the edit is done, runs every
 * checked toolbar action over that range. setToolbar supplies those actions, which start as an
 * empty list. getHtml and setHtml convert through android.text.Html, using the flagged overloads
 * from API 24 (N) on.
 */
package com.drarovan.android.views.richeditor;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich-text note editor: the toolbar's checked formats apply to the text typed while they are on,
 * and the content goes in and out as HTML.
 */
public class AREditText extends AppCompatEditText {
    private List<EditorAction> actions = new ArrayList<>();

    public AREditText(Context context) {
        super(context);
        init();
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged and read in afterTextChanged of the same edit. Typing one
            // character at offset 5 gives start 5 and count 1, so the range is [5, 6).
            private int insertStart;
            private int insertEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                insertStart = start;
                insertEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A pure deletion has count 0, which leaves insertEnd equal to insertStart, so no
                // format is applied.
                if (insertEnd <= insertStart) {
                    return;
                }
                for (EditorAction action : actions) {
                    if (action.isChecked()) {
                        action.applyFormat(s, insertStart, insertEnd);
                    }
                }
                // Collapsing the range means a later afterTextChanged without a fresh
                // onTextChanged applies nothing.
                insertEnd = insertStart;
            }
        });
    }

    public void setToolbar(List<EditorAction> actions) {
        // Keeps the caller's list by reference, so actions added to it later are seen by the
        // watcher.
        this.actions = actions;
    }

    public String getHtml() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.toHtml(getEditableText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        }
        return Html.toHtml(getEditableText());
    }

    public void setHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            setText(Html.fromHtml(html));
        }
    }
}
