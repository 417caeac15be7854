/*
 * Narrows a list of share-connection items to those whose name contains the typed text, ignoring
 * case and surrounding spaces. Matching runs in performFiltering, and publishResults copies the
 * matches into the LocationSearchAdapter's filteredItems and then calls notifyDataSetChanged. The
 * source list is never changed, and the matches collect in a reused list.
 */
package com.drarovan.android.search;

import android.widget.Filter;

import com.drarovan.android.adapters.picker.LocationSearchAdapter;
import com.drarovan.android.model.apiresponse.settings.SearchItemShareConnectionDAO;

import java.util.ArrayList;
import java.util.List;

public class ShareConnectionFilter extends Filter {


    private LocationSearchAdapter adapter;
    /**
     * Reused for every run and cleared first; results.values refers to this same list.
     */
    private List<SearchItemShareConnectionDAO> filteredShares;
    private ArrayList<SearchItemShareConnectionDAO> shares = null;

    public ShareConnectionFilter(LocationSearchAdapter adapter, ArrayList<SearchItemShareConnectionDAO> data){
        this.shares = data;
        this.adapter = adapter;
        this.filteredShares = new ArrayList<SearchItemShareConnectionDAO>();

    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        filteredShares.clear();
        final FilterResults results = new FilterResults();

        // Null or empty text keeps all items; shares must not be null on this path.
        if (constraint == null || constraint.length() == 0) {
            filteredShares.addAll(shares);

        } else {
            // The text " Home " becomes "home" and matches an item named "My Home Office".
            final String filterPattern = constraint.toString().toLowerCase().trim();

            if (shares != null) {
                for (final SearchItemShareConnectionDAO file : shares) {
                    // getName must return a non-null value for every item, or the lowercase call
                    // throws.
                    if (file.getName().toLowerCase().contains(filterPattern)) {
                        filteredShares.add(file);
                    }
                }
            }
        }
        results.values = filteredShares;
        results.count = filteredShares.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Clears and refills the adapter's list in place, then notifies the adapter so its views
        // redraw with the matches.
        if (adapter.filteredItems != null) {
            adapter.filteredItems.clear();
            adapter.filteredItems.addAll((List<SearchItemShareConnectionDAO>) results.values);
        }
        adapter.notifyDataSetChanged();
    }
}
