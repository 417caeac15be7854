/*
 * Supplies the drawer menu rows to a list view. Labels and icons come from two parallel resource
 * arrays read once in the constructor. Each row's count is read fresh from AppPreferences on every
 * bind, so calling notifyDataSetChanged after the stored counts change is enough to refresh the
 * badges.
 */
package com.drarovan.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;

/**
 * Adapter for the drawer menu rows (Instant, Social, Cloud, Contact, Settings, Invite, Logout).
 * The first four rows show the unread count that BadgeCountManager stored in the preferences.
 */
public class NavigationAdapter extends BaseAdapter {
    /**
     * Indexed by row position: row 0 reads instant_count and row 3 reads digidex_count. Rows 4 and
     * later have no key and never show a badge. If nav_menu_array is reordered, this order must
     * change to match.
     */
    private static final String[] COUNT_KEYS = {"instant_count", "social_count", "cloud_count", "digidex_count"};
    private Context context;
    private String[] options;
    private TypedArray icons;
    private LayoutInflater inflater;

    public NavigationAdapter(Context context) {
        this.context = context;
        options = context.getResources().getStringArray(R.array.nav_menu_array);
        // Icons are matched to labels by position, so nav_menu_icons must list its icons in the
        // same order as nav_menu_array.
        icons = context.getResources().obtainTypedArray(R.array.nav_menu_icons);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the label array only; the icon array is not consulted.
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nav_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(options[position]);
        holder.icon.setImageResource(icons.getResourceId(position, -1));
        // Example: at position 1 with social_count 3 stored, count is 3 and the badge shows "3".
        // At position 5 the preference lookup is skipped and count is 0.
        int count = position < COUNT_KEYS.length ? AppPreferences.getInstance(context).getInt(COUNT_KEYS[position]) : 0;
        holder.count.setText(String.valueOf(count));
        // A zero count hides the badge with GONE, so it takes no space, rather than showing "0".
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private final ImageView icon;
        private final TextView label;
        private final TextView count;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.item_imageview);
            label = (TextView) view.findViewById(R.id.item_name);
            count = (TextView) view.findViewById(R.id.item_count);
        }
    }
}
