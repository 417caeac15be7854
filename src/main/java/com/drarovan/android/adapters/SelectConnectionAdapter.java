/*
 * Shows connections as checkable rows and reports how many are picked. allConnections is a
 * separate list filled from the caller's list at construction. connections holds the rows on
 * screen: it starts as the caller's own list and is replaced by each filter result. Tapping a row
 * flips the connection's selected flag and sends the listener the number selected across
 * allConnections, so rows hidden by a filter still count. Connections added to the caller's list
 * later can appear on screen, but they are left out of filtering and of both id lists.
 */
package com.drarovan.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter of connection rows with a check box each, filtered by name. The selection
 * flag lives on the connection itself, so it survives filtering.
 */
public class SelectConnectionAdapter extends RecyclerView.Adapter<SelectConnectionAdapter.ConnectionViewHolder> implements Filterable {

    /**
     * Receives the total number of selected connections after each tap.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    private Context context;
    private List<GetConnectionListResponse.MyConnection> connections;
    private List<GetConnectionListResponse.MyConnection> allConnections = new ArrayList<>();
    private SelectionListener selectionListener;

    public SelectConnectionAdapter(Context context, List<GetConnectionListResponse.MyConnection> connections, SelectionListener selectionListener) {
        this.context = context;
        this.connections = connections;
        this.allConnections.addAll(connections);
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_connection, parent, false);
        return new ConnectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectionViewHolder holder, int position) {
        final GetConnectionListResponse.MyConnection connection = connections.get(position);
        // The row shows first and last name joined by a space, while the filter matches
        // getUserFullName, so the shown text and the matched text can differ.
        holder.nameView.setText(connection.getName().getFirstName() + " " + connection.getName().getLastName());
        String initials = AppUtils.getInitials(connection.getName());
        // With a usable URL, the photo hides the initials. Otherwise a blue background is loaded
        // and the initials are shown over it. Both branches set visibility, so a recycled row
        // never keeps its previous state.
        if (connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null && !connection.getMainImageURL().getUrl().isEmpty()) {
            ImageLoader.getInstance().loadUrlWithInsert(context, connection.getMainImageURL().getUrl(), R.drawable.default_user_icon, R.drawable.default_user_icon, holder.photoView, ImageOptions.getInstance(context).getSmallUrl());
            holder.initialsView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photoView);
            holder.initialsView.setVisibility(View.VISIBLE);
            holder.initialsView.setText(initials);
        }
        // The check state comes from the connection, not the holder, so a recycled row shows the
        // right mark.
        holder.checkBox.setChecked(connection.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged redraws every row so the toggled box updates. The count
                // sent afterwards is computed over allConnections, not over the filtered rows.
                connection.setSelected(!connection.isSelected());
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(getSelectedUserIds().size());
                }
            }
        });
    }

    /**
     * Walks allConnections, so a filter never narrows the result.
     */
    public List<String> getAllUserIds() {
        List<String> ids = new ArrayList<>();
        for (GetConnectionListResponse.MyConnection connection : allConnections) {
            ids.add(connection.getUserId());
        }
        return ids;
    }

    public List<String> getSelectedUserIds() {
        List<String> ids = new ArrayList<>();
        for (GetConnectionListResponse.MyConnection connection : allConnections) {
            if (connection.isSelected()) {
                ids.add(connection.getUserId());
            }
        }
        return ids;
    }

    public class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView initialsView;
        private ImageView photoView;
        private CheckBox checkBox;

        public ConnectionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            initialsView = (TextView) itemView.findViewById(R.id.tv_name_initials);
            photoView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            // The box does not take clicks itself, so a tap reaches the row listener, the one
            // place selection changes.
            checkBox.setClickable(false);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<GetConnectionListResponse.MyConnection> found = new ArrayList<>();
                // Example: "JO" becomes "jo". An empty query keeps every connection in its
                // original order.
                String query = charSequence.toString().toLowerCase();
                for (GetConnectionListResponse.MyConnection connection : allConnections) {
                    if (query.isEmpty() || connection.getName().getUserFullName().toLowerCase().contains(query)) {
                        found.add(connection);
                    }
                }
                filterResults.count = found.size();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the displayed list is swapped. allConnections stays whole, so a later empty
                // query brings every row back.
                connections = (List<GetConnectionListResponse.MyConnection>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
