/*
 * Lists the given strings as settings rows in a RecyclerView, one title per row.
 * onCreateViewHolder and onBindViewHolder pass straight to the public createItemHolder and
 * bindItem. Each holder looks up its title and divider once, when it is created.
 */
package com.drarovan.android.adapters.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.R;

public class SettingsListAdapter extends RecyclerView.Adapter {

    private String[] items;

    public SettingsListAdapter(Context context, String[] items) {

        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter only makes holders through createItemHolder, which
        // always returns a SettingsViewHolder.
        bindItem((SettingsViewHolder) holder, position);
    }

    public void bindItem(SettingsViewHolder holder, int position) {
        holder.title.setText(items[position]);

        // Only the last row hides its divider: with three items, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE. Setting it on every bind also undoes a GONE left on a
        // recycled holder.
        holder.divider.setVisibility((position == items.length - 1)?View.GONE:View.VISIBLE);
    }

    public SettingsViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_settings, parent, false);

        return new SettingsViewHolder(view);
    }

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private View divider;

        public SettingsViewHolder(final View itemView) {
            super(itemView);

            initViews(itemView);
        }

        private void initViews(View view) {
            title = view.findViewById(R.id.tvName);
            divider = view.findViewById(R.id.divider);
        }
    }
}
