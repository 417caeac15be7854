/*
 * Lays out a given emoji array in a grid through an EmojiAdapter, to which a select listener can
 * be attached.
 */
package com.drarovan.android.fragments.instant.emoji;

import android.content.Context;
import android.widget.GridView;

import br.com.instachat.emojilibrary.model.Emoji;
import br.com.instachat.emojilibrary.model.EmojiSelectListener;

import com.drarovan.android.chat.adapter.EmojiAdapter;

/**
 * Grid of emojis shown in seven columns.
 */

public class EmojiGridView extends GridView {
    private EmojiAdapter adapter;

    public EmojiGridView(Context context) {
        super(context);
    }

    public void setEmoji(Emoji []emojis) {
        setNumColumns(7);

        // Each call replaces the adapter, so a listener set earlier is lost and must be set again.
        adapter = new EmojiAdapter(getContext(), emojis, false);
        setAdapter(adapter);
    }

    /**
     * setEmoji must run first, because before it adapter is null.
     */
    public void setEmojiClickListener(EmojiSelectListener emojiClickListener) {
        adapter.setEmojiClickListener(emojiClickListener);
    }

}
