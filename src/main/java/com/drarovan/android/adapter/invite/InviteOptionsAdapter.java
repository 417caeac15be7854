package com.drarovan.android.adapter.invite;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;

/**
 * Adapter for the list of invite options
 */
public class InviteOptionsAdapter extends BaseAdapter {
    private String[] options;
    private TypedArray icons;
    private LayoutInflater inflater;

    /**
     * Constructor accepting a context to pull the option objects from
     *
     * @param context any context with view resources
     */
    public InviteOptionsAdapter(Context context) {
        // Options and icons are two parallel resource arrays; position n in one must match
        // position n in the other.
        options = context.getResources().getStringArray(R.array.invite_options_array);
        // The TypedArray is never recycled here, so it stays valid for every getView call.
        icons = context.getResources().obtainTypedArray(R.array.invite_options_icons);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Caches references to field view elements in a ViewHolder to reduce inflation overhead
        ViewHolder holder;

        // Inflate view if it hasn't already been inflated
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the root element of the row
            // layout are not applied.
            convertView = inflater.inflate(R.layout.invite_nav_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sets the values associated with this list item
        holder.label.setText(options[position]);
        // A missing icon entry yields -1 as the resource id.
        holder.icon.setImageResource(icons.getResourceId(position, -1));
        // The divider is hidden only on the last row; with 4 options, position 3 has none.
        holder.divider.setVisibility(position == options.length - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * ViewHolder class for caching View elements for efficient retrieval by
     * stored reference id (e.g. findViewById())
     */
    private static class ViewHolder {
        private TextView label;
        private ImageView icon;
        private View divider;

        ViewHolder(View root) {
            label = (TextView) root.findViewById(R.id.item_name);
            icon = (ImageView) root.findViewById(R.id.item_imageview);
            divider = root.findViewById(R.id.divider_invite);
        }
    }
}
