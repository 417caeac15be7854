/*
 * Shows previously used image URLs, profile or cover depending on viewType, and marks at most one
 * of them as selected. selectItem and clearSelection change selectedPosition and refresh the
 * views. getView then shows the outline and check images only on the row whose index equals it.
 * Rows reuse convertView through a holder kept in the view tag.
 */
package com.drarovan.android.adapters.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.utilities.ImageLoader;

import java.util.List;

public class PreviousImageAdapter extends BaseAdapter {
    /**
     * -1 means nothing is selected, since no row index is negative.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<String> items;
    // 0 shows previous profile images, anything else previous cover images
    private int viewType;

    public PreviousImageAdapter(Context context, List<String> items, int viewType) {
        this.context = context;
        this.items = items;
        this.viewType = viewType;
    }

    /**
     * Returns the URL at pos so the caller gets the chosen image in the same call; an out-of-range
     * pos throws from the list after selectedPosition has already been set.
     */
    public String selectItem(int pos) {
        selectedPosition = pos;

        notifyDataSetChanged();

        return items.get(pos);
    }

    public void clearSelection() {
        selectedPosition = -1;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ImageViewHolder holder;

        // A view is inflated only when there is nothing to recycle; the holder caches the three
        // lookups so recycled views skip findViewById.
        if (view == null) {
            if (viewType == 0)
                view = LayoutInflater.from(context).inflate(R.layout.item_previous_profile_image, null);
            else
                view = LayoutInflater.from(context).inflate(R.layout.item_previous_cover_image, null);

            holder = new ImageViewHolder();

            holder.image = view.findViewById(R.id.iv_image);

            holder.outline = view.findViewById(R.id.iv_selected_outline);

            holder.check = view.findViewById(R.id.iv_selected_check);

            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }

        // Profile images use the medium size string from ImageOptions with the place-holder
        // drawable, while cover images use a fixed transform string with the default drawable.
        if (viewType == 0)
            ImageLoader.getInstance().loadUrlWithInsert(context, items.get(i), R.drawable.ic_place_holder, R.drawable.ic_place_holder, holder.image, ImageOptions.getInstance(context).getMediumUrl());
        else
            ImageLoader.getInstance().loadUrlWithInsert(context, items.get(i), R.drawable.ic_default, R.drawable.ic_default, holder.image, "c_fill,w_400,f_webp/");

        // INVISIBLE rather than GONE keeps the overlays' space, so selecting a row does not resize
        // it. Visibility is set on every bind because a recycled view may still show an earlier
        // selection.
        int visibility = (i == selectedPosition) ? View.VISIBLE : View.INVISIBLE;

        holder.outline.setVisibility(visibility);
        holder.check.setVisibility(visibility);

        return view;
    }

    private static class ImageViewHolder {
        public ImageView image;
        public ImageView outline;
        public ImageView check;
    }
}
