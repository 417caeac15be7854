/*
 * Binds each FolderDetail of the given list to an item_small_folder row showing the folder name
 * beside the fixed ic_cloud_folder icon. The list is held as given, so its size and contents at
 * bind time decide what shows.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;

import java.util.List;

/**
 * Compact folder rows (icon and name) for picking a target folder; the host handles the clicks.
 */
public class SmallFolderAdapter extends RecyclerView.Adapter<SmallFolderAdapter.FolderViewHolder> {

    private Context context;
    private List<FolderDetail> folders;

    public SmallFolderAdapter(Context context, List<FolderDetail> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        holder.nameView.setText(folders.get(position).getName());
        // Every folder gets the same icon; nothing here depends on the folder's kind or contents.
        holder.iconView.setImageResource(R.drawable.ic_cloud_folder);
    }

    /**
     * Looks up the icon and name views once per inflated row.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_image);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
