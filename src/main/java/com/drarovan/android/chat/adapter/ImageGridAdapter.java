/*
 * Shows a list of image URLs as a grid of ImageViews and reports the tapped position to an
 * optional PageListener.
 */
package com.drarovan.android.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.recyclerview.PageListener;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    private ArrayList<String> items;
    private PageListener listener;

    public ImageGridAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnImageClickListener(PageListener listener) {
        this.listener = listener;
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
        // The position doubles as the id, so ids do not follow an image when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_image, null);
        }

        // The root of item_grid_image must be an ImageView, since both new and recycled views are
        // cast to one.
        ImageView itemImage = (ImageView) view;
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured in this getView call. The listener is read at
                    // tap time, so it may be set after the grid is shown.
                    listener.onPage(position);
                }
            }
        });

        // Any exception from loading is printed and swallowed, so one failing URL does not stop
        // the rest of the grid from rendering.
        try {
            ImageLoader.getInstance().loadUrl(context, items.get(position), itemImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
