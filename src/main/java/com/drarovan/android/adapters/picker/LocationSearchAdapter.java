/*
 * Backs a location autocomplete list whose rows come from filteredItems, a copy of the given list
 * made in the constructor, rather than from the list handed to the superclass. getCount, getItem
 * and getView all read filteredItems, while getFilter gives a new ShareConnectionFilter this
 * adapter and the full items list. Each row is one text view holding the item's name.
 */
package com.drarovan.android.adapters.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.search.ShareConnectionFilter;
import com.drarovan.android.model.apiresponse.settings.SearchItemShareConnectionDAO;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchAdapter extends ArrayAdapter<SearchItemShareConnectionDAO> {

    private ArrayList<SearchItemShareConnectionDAO> items;
    public List<SearchItemShareConnectionDAO> filteredItems;
    private int mode;

    public LocationSearchAdapter(int mode, Context context, ArrayList<SearchItemShareConnectionDAO> items) {
        super(context, 0, items);

        this.items = items;

        // Copying into a separate list leaves items unchanged when filteredItems is later cleared
        // or refilled.
        filteredItems = new ArrayList<>();

        filteredItems.addAll(items);

        this.mode = mode;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public SearchItemShareConnectionDAO getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public Filter getFilter() {
        return new ShareConnectionFilter(this, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_location, parent, false);

        TextView textView = convertView.findViewById(R.id.tvAutoComplete);

        textView.setText(filteredItems.get(position).getName());

        // The tag holds the item's own getPosition value, not the row index, so a caller reading
        // it gets the same value however the list is narrowed.
        convertView.setTag(filteredItems.get(position).getPosition());

        return convertView;
    }
}
