/*
 * Shows an array of emojis as item views and reports taps to an optional EmojiSelectListener.
 * Whether the system emoji font is used is fixed for each view holder when its view is first
 * inflated.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drarovan.android.R;
import com.drarovan.android.views.CustomEmojiTextView;

import br.com.instachat.emojilibrary.model.Emoji;
import br.com.instachat.emojilibrary.model.EmojiSelectListener;

public class EmojiAdapter extends ArrayAdapter<Emoji> {
    private EmojiSelectListener emojiClickListener;
    private boolean useSystemDefault = false;

    /**
     * useSystemDefault can only be set here. It is applied to each holder as the holder is
     * created.
     */
    public EmojiAdapter(Context context, Emoji[] emojies, boolean useSystemDefault) {
        super(context, R.layout.rsc_emoji_item, emojies);
        this.useSystemDefault = useSystemDefault;
    }

    public void setEmojiClickListener(EmojiSelectListener listener) {
        this.emojiClickListener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a newly inflated view and kept in its tag; recycled views
        // reuse their holder.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.rsc_emoji_item, null);

            EmojiViewHolder holder = new EmojiViewHolder(convertView, useSystemDefault);
            convertView.setTag(holder);
        }

        if (getItem(position) != null) {
            final Emoji emoji = getItem(position);
            EmojiViewHolder holder = (EmojiViewHolder) convertView.getTag();
            holder.emojiText.setText(emoji.getEmoji());
            // The listener is replaced on every bind, so a recycled view reports its current
            // emoji. emojiClickListener is read at tap time, so a listener set after the views
            // exist still receives taps.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emojiClickListener != null)
                        emojiClickListener.onEmojiSelected(emoji);
                }
            });
        }
        return convertView;
    }


    static class EmojiViewHolder {
        CustomEmojiTextView emojiText;

        public EmojiViewHolder(View view, Boolean useSystemDefault) {
            emojiText = (CustomEmojiTextView) view.findViewById(R.id.emoji_icon);
            emojiText.setUseSystemDefault(useSystemDefault);
        }
    }
}
