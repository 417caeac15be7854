/*
 * Shows a searchable list of connections, sorted by name, whose row button acts according to the
 * hosting screen. The constructor sorts the given list in place and copies it into allConnections,
 * which is the unfiltered source. The connections field is the list actually shown, and the filter
 * results or replaceConnections replace it. In AddAttendeesActivity, rows toggle each connection's
 * selected flag, and getSelectedConnections later reads those flags back across the whole
 * unfiltered list. In CloudSelectUserActivity, the button hands the tapped connection to that
 * activity. Each row shows either a photo or the person's initials over a default background.
 */
package com.drarovan.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudSelectUserActivity;
import com.drarovan.android.activities.notes.AddAttendeesActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConnectionListAdapter2 extends RecyclerView.Adapter<ConnectionListAdapter2.ConnectionViewHolder> implements Filterable {

    /**
     * inflateViewHolder replaces this with the RecyclerView's context, and bindRow chooses the row
     * mode from that context's activity type.
     */
    private Context context;
    /**
     * Starts as the caller's own list object, so sorting in the constructor also reorders the
     * caller's list.
     */
    private List<GetConnectionListResponse.MyConnection> connections;
    /**
     * The copy is taken after sorting, so the filter walks names in the same order as the first
     * display.
     */
    private List<GetConnectionListResponse.MyConnection> allConnections = new ArrayList<>();

    public ConnectionListAdapter2(Context context, List<GetConnectionListResponse.MyConnection> connections) {
        this.connections = connections;
        this.context = context;
        sortByName();
        allConnections.addAll(connections);
    }


    /**
     * Sorts connections in place by full name, ignoring case, so "alice" comes before "Bob".
     */
    private void sortByName() {
        Comparator c = new Comparator() {
            public int compareConnections(GetConnectionListResponse.MyConnection o1, GetConnectionListResponse.MyConnection o2) {
                return o1.getName().getUserFullName().compareToIgnoreCase(o2.getName().getUserFullName());
            }

            @Override
            public int compare(Object o1, Object o2) {
                // The raw Comparator receives Objects, so each is cast to MyConnection; the list
                // must hold only connections.
                return compareConnections((GetConnectionListResponse.MyConnection) o1, (GetConnectionListResponse.MyConnection) o2);
            }
        };

        Collections.sort(connections, c);
    }


    @Override
    public int getItemCount() {
        // Counts the shown, possibly filtered, list rather than allConnections.
        return connections.size();
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConnectionViewHolder holder = inflateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(ConnectionViewHolder holder, final int position) {
        bindRow(holder, position);
    }

    public void bindRow(ConnectionViewHolder holder, final int position) {
        // position indexes the shown list, so after filtering it can differ from the same item's
        // index in allConnections.
        GetConnectionListResponse.MyConnection connection = connections.get(position);

        holder.nameView.setText(connection.getName().getFirstName() + " " + connection.getName().getLastName());

        // Stays empty if AppUtils.getInitials throws, which leaves the initials view blank instead
        // of stopping the bind.
        String initials = "";
        try {
            initials = AppUtils.getInitials(connection.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.initialsView.setText(initials);

        String url = null;

        // Resets the photo to the default background first, so a recycled row does not keep the
        // previous connection's image while the new one loads.
        ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photoView);

        // A photo is used only when the image object and its URL are present and the URL is
        // non-empty; otherwise the initials are shown on the default background.
        if (connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null && !connection.getMainImageURL().getUrl().isEmpty()) {
            url = connection.getMainImageURL().getUrl();
            ImageLoader.getInstance().loadUrlWithInsert(context, url, R.drawable.default_user_icon, R.drawable.default_user_icon, holder.photoView, ImageOptions.getInstance(context).getSmallUrl());
            // Hidden so the initials do not sit on top of the loaded photo.
            holder.initialsView.setVisibility(View.GONE);
        } else {
            holder.initialsView.setVisibility(View.VISIBLE);
            holder.initialsView.setText(initials);
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photoView);
        }

        // Attendee mode: a selected connection shows the check and hides the Add button, an
        // unselected one shows the reverse, and tapping either view toggles the selection.
        if (context instanceof AddAttendeesActivity) {
            if (connection.isSelected()) {
                holder.actionButton.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.checkView.setVisibility(View.GONE);
                holder.actionButton.setText("Add");
            }
            // The tag carries the row position, which selectClickListener uses to look up the item
            // in the shown list.
            holder.actionButton.setTag(position);
            holder.checkView.setTag(position);
            holder.actionButton.setOnClickListener(selectClickListener);
            holder.checkView.setOnClickListener(selectClickListener);
        } else if (context instanceof CloudSelectUserActivity) {
            // Send mode: the tag carries the connection object itself, which sendClickListener
            // passes back to the activity.
            holder.actionButton.setText("Send");
            holder.actionButton.setTag(connection);
            holder.actionButton.setOnClickListener(sendClickListener);

        } else {
            // In any other host, the button only gets the user id as its tag, and no click
            // listener is set here.
            holder.actionButton.setTag(connection.getUserId());
        }
    }

    /**
     * Attached only in the CloudSelectUserActivity branch of bindRow, so the cast of context holds
     * whenever this fires.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ((CloudSelectUserActivity) context).returnConnection((GetConnectionListResponse.MyConnection) view.getTag());

        }
    };

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set to the row's position when the row was bound.
            int position = (int) view.getTag();
            boolean current = connections.get(position).isSelected();
            // The shown list holds the same items as allConnections, so this updates both
            connections.get(position).setSelected(!current);
            // A full refresh swaps the Add button and the check icon for the toggled row.
            notifyDataSetChanged();
        }
    };

    /**
     * Replaces the contents of allConnections with the new items, so earlier entries are no longer
     * searchable. The new list is not sorted.
     */
    public void replaceConnections(List<GetConnectionListResponse.MyConnection> connections) {
        // The new list becomes the shown list as is, so any filter result is dropped until the
        // filter runs again.
        this.connections = connections;
        allConnections.clear();
        allConnections.addAll(connections);
        notifyDataSetChanged();
    }


    public ConnectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the constructor's context with the context of the list this row is attached
        // to.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_connection, parent, false);
        ConnectionViewHolder holder = new ConnectionViewHolder(view);
        return holder;
    }

    /**
     * Counts items in the unfiltered list, so a connection selected and then hidden by the filter
     * is still included.
     */
    public List<GetConnectionListResponse.MyConnection> getSelectedConnections() {
        List<GetConnectionListResponse.MyConnection> selected = new ArrayList<>();

        for (int i = 0; i < allConnections.size(); i++) {
            if (allConnections.get(i).isSelected()) {
                selected.add(allConnections.get(i));
            }
        }

        return selected;

    }

    /**
     * Holds the row views of item_share_connection, looked up once for each inflated row.
     */
    public class ConnectionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView photoView;
        private TextView actionButton;
        private ImageView checkView;
        private TextView initialsView;

        public ConnectionViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvName);
            initialsView = (TextView) itemView.findViewById(R.id.tv_name_initials);
            photoView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            actionButton = (TextView) itemView.findViewById(R.id.tv_share);
            checkView = (ImageView) itemView.findViewById(R.id.ivCheck);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and both of its methods work on the adapter's own
        // lists.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<GetConnectionListResponse.MyConnection> tempConnections = new ArrayList<GetConnectionListResponse.MyConnection>();
                // An empty query keeps every connection. Otherwise a connection is kept when its
                // lowercased full name contains the lowercased query, so "an" keeps "ANNE".
                if (!charSequence.equals("")) {
                    for (GetConnectionListResponse.MyConnection connection : allConnections) {
                        if (connection.getName().getUserFullName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            tempConnections.add(connection);
                        }
                    }

                } else {
                    tempConnections.addAll(allConnections);
                }
                filterResults.count = tempConnections.size();
                filterResults.values = tempConnections;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                //let your adapter know about the updated list
                connections = (ArrayList<GetConnectionListResponse.MyConnection>) results.values;

                // Runs on the main thread after the shown list has become the result list. That
                // list holds the same connection objects as allConnections, so selections survive
                // filtering.
                notifyDataSetChanged();
            }
        };
    }
}
