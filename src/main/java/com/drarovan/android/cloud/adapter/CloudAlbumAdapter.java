/*
 * Shows album cards and tracks which albums the user checks. selected holds one flag per album at
 * the same index. setAlbums rebuilds it as all false whenever the album list is replaced, and
 * leaving selection mode clears it. Each check-box change writes its flag and passes the whole
 * list to a listener, whose type is declared by SelectablePhotoAdapter.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudAlbum;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Album rows (cover, name, photo count) with a check box each in selection mode. The selection
 * flags run parallel to the albums and are passed whole to the listener on each change.
 */
public class CloudAlbumAdapter extends RecyclerView.Adapter<CloudAlbumAdapter.AlbumViewHolder> {

    private Context context;
    private List<CloudAlbum> albums;
    /**
     * Must stay the same length as albums. Only setAlbums changes its size.
     */
    private List<Boolean> selected = new ArrayList<>();
    private boolean selectionMode = false;
    private SelectablePhotoAdapter.SelectionListener selectionListener;

    public CloudAlbumAdapter(Context context, List<CloudAlbum> albums) {
        this.context = context;
        setAlbums(albums);
    }

    /**
     * Replacing the albums drops any previous selection, even while selection mode stays on.
     */
    public void setAlbums(List<CloudAlbum> albums) {
        this.albums = albums;
        selected.clear();
        for (int i = 0; i < albums.size(); i++) {
            selected.add(false);
        }
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectablePhotoAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode unchecks every album.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        if (!enabled) {
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        CloudAlbum album = albums.get(position);
        // The system folder is always labelled My Photos, whatever name it has stored.
        holder.nameView.setText(album.isSystemFolder() ? "My Photos" : album.getName());
        // Example: a count of 1 gives "1 photo", 0 gives "0 photos" and 5 gives "5 photos".
        holder.countView.setText(album.getCount() == 1 ? "1 photo" : album.getCount() + " photos");
        // The cover is the first image's link. An album with no images shows the empty-folder icon
        // instead.
        if (album.getImages() != null && !album.getImages().isEmpty()) {
            ImageLoader.getInstance().loadUrlWithInsert(context, album.getImages().get(0).getLink(), R.drawable.ic_cloud_folder, R.drawable.ic_cloud_folder, holder.coverView, ImageOptions.getInstance(context).getMediumUrl());
        } else {
            holder.coverView.setImageResource(R.drawable.ic_cloud_empty_folder);
        }

        // The old listener is removed first, so that setChecked on a recycled row does not write
        // into the flag of the row it showed before or notify the listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selected.get(position));
        // INVISIBLE keeps the box's space, so the row layout does not shift when selection mode
        // toggles.
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                selected.set(position, isChecked);
                if (selectionListener != null) {
                    // The listener gets the adapter's own list, not a copy, so it also sees later
                    // changes.
                    selectionListener.onSelectionChanged(selected);
                }
            }
        });
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView countView;
        private CheckBox checkBox;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_album_cover);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            countView = (TextView) itemView.findViewById(R.id.tvDesignation);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_delete);
        }
    }
}
