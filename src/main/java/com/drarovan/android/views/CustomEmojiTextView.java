/*
 * Text view that replaces emoji shortcodes and adds emoji spans each time its text is set, using
 * the sizes and limits read from the Emoji styleable attributes. Reading the attributes ends by
 * setting the current text again, so text from the layout is spanned with those values.
 * setEmojiconSize re-spans the same way.
 */
package com.drarovan.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarovan.android.c.EmojiSpanner;
import com.drarovan.android.utilities.AppUtils;

public class CustomEmojiTextView extends AppCompatTextView {
    private int emojiSize;
    private int emojiMode;
    private int textSize;
    private int emojiSpacing = 0;
    private int maxEmojis = -1;
    private boolean useSystemDefault = false;

    public CustomEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        textSize = (int) getTextSize();
        // Without attributes only the emoji size is taken from the text size; the mode stays 0,
        // and spacing and limit keep their defaults.
        if (attrs == null) {
            emojiSize = (int) getTextSize();
        } else {
            // Read by index, so the positions used must match the order of the library's Emoji
            // styleable.
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, br.com.instachat.emojilibrary.R.styleable.Emoji);
            emojiSize = (int) attributeArray.getDimension(1,
                    getTextSize());
            emojiMode = attributeArray.getInt(0, 1);
            emojiSpacing = attributeArray.getInteger(3, 0);
            maxEmojis = attributeArray.getInteger(2, -1);
            useSystemDefault = attributeArray.getBoolean(4, false);
            attributeArray.recycle();
        }
        setText(getText());
    }

    /**
     * Stores the value as the emoji size with no conversion; a null argument throws when unboxed.
     */
    public void setEmojiconSize(Integer sizeDp) {
        emojiSize = sizeDp;

        // The single-argument setText forwards to the two-argument overload overridden below, so
        // the current text is re-spanned with the new size.
        super.setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Empty or null text skips all emoji work.
        if(!TextUtils.isEmpty(text)){
            text = AppUtils.replaceEmojiShortcodes(text.toString());
            SpannableStringBuilder span = new SpannableStringBuilder(text);

            EmojiSpanner.addEmojiSpans(getContext(), span, emojiSize, emojiMode, textSize, emojiSpacing, maxEmojis, false);

            text = span;
        }

        super.setText(text, type);
    }

    public void setUseSystemDefault(Boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

}
