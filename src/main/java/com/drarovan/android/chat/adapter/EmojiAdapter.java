package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drarovan.android.R;
import com.drarovan.android.views.CustomEmojiTextView;

/**
 * Grid adapter for one page of emojis; each cell forwards clicks to an optional listener.
 */
public class EmojiAdapter extends ArrayAdapter<br.com.instachat.emojilibrary.model.a_2> {
    private br.com.instachat.emojilibrary.model.d_2 emojiClickListener;
    /**
     * Passed to every holder, so all cells draw either with the system font or with the custom
     * emoji renderer.
     */
    private boolean useSystemDefault = false;

    public EmojiAdapter(Context context, br.com.instachat.emojilibrary.model.a_2[] emojies, boolean useSystemDefault) {
        super(context, R.layout.rsc_emoji_item, emojies);
        this.useSystemDefault = useSystemDefault;
    }

    public void setEmojiClickListener(br.com.instachat.emojilibrary.model.d_2 listener) {
        this.emojiClickListener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only with a new view and reused through the tag on recycled ones.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.rsc_emoji_item, null);

            EmojiViewHolder holder = new EmojiViewHolder(convertView, useSystemDefault);
            convertView.setTag(holder);
        }

        // Null items leave a recycled view showing its previous emoji and click handler.
        if (getItem(position) != null) {
            final br.com.instachat.emojilibrary.model.a_2 emoji = getItem(position);
            EmojiViewHolder holder = (EmojiViewHolder) convertView.getTag();
            holder.emojiText.setText(emoji.a());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emojiClickListener != null)
                        emojiClickListener.a(emoji);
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
