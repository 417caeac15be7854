/*
 * Drives an autocomplete popup list of connections. The library first calls instantiateAdapter to
 * create the inner MentionAdapter, then calls onQuery with each new query. onQuery filters the
 * held list by a case-insensitive substring match on the full name and replaces the adapter's
 * rows. onQuery writes into that adapter, so it depends on instantiateAdapter having run first.
 * Binding a row sets its name and avatar and wires a tap to dispatchClick with that row's
 * connection.
 */
package com.drarovan.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse.MyConnection;
import com.drarovan.android.utilities.ImageLoader;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of connections for "@" mentions: shows the connections whose full name contains the text
 * typed after the "@" and hands the tapped one to the autocomplete callback.
 */
public class ConnectionSearchPresenter extends RecyclerViewPresenter<MyConnection> {

    private List<MyConnection> connections;
    private MentionAdapter adapter;

    /**
     * The list is held, not copied, so connections loaded later into it are searched too.
     */
    public ConnectionSearchPresenter(Context context, List<MyConnection> connections) {
        super(context);
        this.connections = connections;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        // Kept in a field because onQuery pushes each result list into this same instance.
        adapter = new MentionAdapter();
        return adapter;
    }

    @Override
    protected void onQuery(CharSequence query) {
        List<MyConnection> found = new ArrayList<>();
        // A null query becomes the empty string, which every name contains, so all named
        // connections are listed. Example: query "An" is lowercased to "an" and matches any full
        // name containing "an" in any case.
        String text = query == null ? "" : query.toString().toLowerCase();
        for (MyConnection connection : connections) {
            // Connections with no full name are never listed, not even for an empty query.
            if (connection.getFullUserName() != null && connection.getFullUserName().toLowerCase().contains(text)) {
                found.add(connection);
            }
        }
        adapter.setConnections(found);
    }

    class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.Holder> {
        /**
         * Starts empty, so the popup shows no rows until the first onQuery.
         */
        private List<MyConnection> shown = new ArrayList<>();

        void setConnections(List<MyConnection> shown) {
            // Replaces the list reference rather than copying it. onQuery builds a fresh list on
            // each call, so no other code holds it.
            this.shown = shown;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.item_mention_connection, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final MyConnection connection = shown.get(position);
            holder.nameView.setText(connection.getFullUserName());
            // The avatar falls back to the default icon when there is no image object, no URL or
            // an empty URL. The tiny image size is requested for this small row.
            if (connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null && !connection.getMainImageURL().getUrl().isEmpty()) {
                ImageLoader.getInstance().loadUrlWithInsert(getContext(), connection.getMainImageURL().getUrl(), R.drawable.default_user_icon, R.drawable.default_user_icon, holder.photoView, ImageOptions.getInstance(getContext()).getTinyUrl());
            } else {
                ImageLoader.getInstance().loadResource(getContext(), R.drawable.default_user_icon, holder.photoView);
            }
            // A new listener is set on each bind and captures this row's connection, so a recycled
            // holder never reports the connection it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(connection);
                }
            });
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private ImageView photoView;

            Holder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tvName);
                photoView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            }
        }
    }
}
