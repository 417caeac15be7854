/*
 * Lists fixed preset message strings in a RecyclerView, one CustomEmojiTextView row per string.
 * getItem lets callers fetch the text at a chosen position.
 */
package com.drarovan.android.chat.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.views.CustomEmojiTextView;

public class PreselectMessageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * The row count is texts.length, so texts must be non-null.
     */
    private String[] texts;

    public PreselectMessageAdapter(Activity activity, String[] texts) {
        // A null activity leaves the inflater null. inflateViewHolder needs the inflater, so rows
        // can only be created when an activity was given.
        if (activity != null)
            inflater = activity.getLayoutInflater();
        this.texts = texts;
    }

    private void bindText(PreselectViewHolder holder, int position) {
        holder.messageText.setText(texts[position]);
    }

    @Override
    public int getItemCount() {
        return texts.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PreselectViewHolder) holder, position);
    }

    public void bindViewHolder(PreselectViewHolder holder, int position) {
        bindText(holder, position);
    }

    public PreselectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with no parent, so the layout parameters declared on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.list_preselect_message, null);
        return new PreselectViewHolder(view);
    }

    /**
     * Uses the same indices as the adapter positions; an index outside texts throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getItem(int position) {
        return texts[position];
    }

    public class PreselectViewHolder extends RecyclerView.ViewHolder {
        CustomEmojiTextView messageText;

        public PreselectViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            messageText = (CustomEmojiTextView) view.findViewById(R.id.tv_preselect_message);
        }
    }
}
