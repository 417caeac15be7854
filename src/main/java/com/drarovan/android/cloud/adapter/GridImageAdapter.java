/*
 * Supplies a grid where each cell is an ImageView showing one item's link, loaded through
 * ImageLoader. The item list is kept by reference, not copied, and tapping a cell passes its
 * position to the PageListener if one has been set.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.recyclerview.PageListener;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {

    private ArrayList<FileInFolder> items;
    private Context context;
    private PageListener listener;

    public GridImageAdapter(Context context, ArrayList<FileInFolder> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(PageListener listener) {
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
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View result = view;
        if (result == null) {
            // The inflated layout's root must itself be an ImageView, since it is cast as one
            // below; recycled cells skip inflation.
            result = LayoutInflater.from(context).inflate(R.layout.item_grid_image, null);
        }

        ImageView imageView = (ImageView) result;

        // Set on every call so a recycled cell reports the position it now shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPage(position);
            }
        });

        try {
            // Any exception from loading is caught and logged, so one failing item does not stop
            // the grid from rendering.
            ImageLoader.getInstance().loadUrl(context, items.get(position).getLink(), imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
