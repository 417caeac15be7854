/*
 * Shows recent photos grouped into sections, each a full-width header with a date and an image
 * count followed by its photo tiles. getItemCount flattens the sections into three parallel tables
 * holding the view type, section index and item index for each position. getItemViewType and
 * onBindViewHolder read these tables, so binding depends on the last getItemCount. Selection flags
 * live on the section items, and the listener receives the total ticked count after each change.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentPhoto;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.utilities.ImageLoader;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudRecentPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int sectionCount;

    private Context context;
    private List<CloudRecentPhoto> sections;
    private android.support.v4.app.Fragment fragment;
    private String userId;

    private final int TYPE_HEADER = 0;
    private final int TYPE_PHOTO = 1;

    /**
     * Parallel per-position tables; a header's itemIndexes entry stays 0.
     */
    int[] viewTypes;
    int[] sectionIndexes;
    int[] itemIndexes;
    /**
     * Start position of the current section while the tables are built; reset to 0 afterwards so
     * the next call starts fresh.
     */
    int offset = 0;

    boolean selectionMode = false;

    private SelectionCountListener selectionListener;

    public CloudRecentPhotoAdapter(Context context, List<CloudRecentPhoto> sections,  android.support.v4.app.Fragment fragment){
        this.context = context;
        this.sections = sections;
        this.fragment = fragment;
        // Read once here and passed into each FileInFolder when a photo is opened.
        userId = AppPreferences.getInstance(this.context).getUserProfile().getUserId();
    }

    /**
     * Both branches make the same call, with ic_default as placeholder and error image.
     */
    private void loadThumbnail(String url, ImageView target){
        if (url.endsWith("gif")) {
            ImageLoader.getInstance().loadUrlWithSize(context, url,
                    R.drawable.ic_default, R.drawable.ic_default, target);
        } else {
            ImageLoader.getInstance().loadUrlWithSize(context, url,
                    R.drawable.ic_default, R.drawable.ic_default, target);
        }
    }

    @Override
    public int getItemCount() {
        sectionCount = sections.size();
        int itemCount = 0;

        for (int i = 0; i < sections.size(); i++) {
            // Each section's getCount is taken as its photo count. Binding reads getItems().get(j)
            // for j below getCount, so getCount must not exceed the item list size.
            itemCount += sections.get(i).getCount();
        }

        // Each section contributes one header followed by its photos.
        int totalCount = sectionCount + itemCount;
        viewTypes = new int[totalCount];
        sectionIndexes = new int[totalCount];
        itemIndexes = new int[totalCount];

        for (int i = 0; i < sections.size(); i++) {
            viewTypes[offset] = TYPE_HEADER;
            sectionIndexes[offset] = i;
            for (int j = 0; j < sections.get(i).getCount(); j++) {
                viewTypes[offset + j + 1] = TYPE_PHOTO;
                sectionIndexes[offset + j + 1] = i;
                itemIndexes[offset + j + 1] = j;
            }

            // Example: sections of 2 and 3 photos start at offsets 0 and 3, giving 7 positions:
            // header, two photos, header, three photos.
            offset += (1 + sections.get(i).getCount());
        }

        offset = 0;
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_header, parent, false);
                return new RecentHeaderViewHolder(v);
            }
            case TYPE_PHOTO: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_grid_photo, parent, false);
                return new RecentPhotoViewHolder(v);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder == null) {
            return;
        }

        switch (viewHolder.getItemViewType()) {
            case TYPE_HEADER: {
                final RecentHeaderViewHolder holder = (RecentHeaderViewHolder) viewHolder;
                final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                // Formats the section timestamp, read as milliseconds, as full month name and day
                // of month in the default locale.
                holder.titleText.setText(new SimpleDateFormat("MMMM d").format(
                        new Date(sections.get(sectionIndexes[position]).getTimestamp())));
                // Uses the singular "image" only when the count is exactly 1.
                if (sections.get(sectionIndexes[position]).getCount() == 1) {
                    holder.countText.setText(String.valueOf(sections.get(sectionIndexes[position]).getCount()) + " image");
                } else {
                    holder.countText.setText(String.valueOf(sections.get(sectionIndexes[position]).getCount()) + " images");
                }

                break;
            }
            case TYPE_PHOTO: {
                final RecentPhotoViewHolder holder = (RecentPhotoViewHolder) viewHolder;
                if (selectionMode) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBox.setVisibility(View.GONE);
                }
                // The checked state is restored from the item before the listener is attached,
                // so a recycled box does not keep the ticked state of its previous row.
                holder.selectBox.setOnCheckedChangeListener(null);
                holder.selectBox.setChecked(sections.get(sectionIndexes[position]).getItems().get(itemIndexes[position]).isSelected());
                holder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener uses the position captured at bind time to find its section
                        // and item.
                        sections.get(sectionIndexes[position]).getItems().get(itemIndexes[position]).setSelected(isChecked);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(getSelectedIds().size());
                        }
                    }
                });

                loadThumbnail(sections.get(sectionIndexes[position]).getItems().get(itemIndexes[position]).getLink(), holder.thumbnail);
                // Opens the photo viewer with every item of this photo's section converted to
                // FileInFolder, along with the photo's index within that section.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<FileInFolder> files = new ArrayList<FileInFolder>();
                        for (CloudRecentPhoto.Item item : sections.get(sectionIndexes[position]).getItems()) {
                            files.add(new FileInFolder(item, userId));
                        }

                        Intent intent = new Intent(context, CloudPhotoViewActivity.class);
                        intent.putExtra("photos_list", new Gson().toJson(files));
                        intent.putExtra("selected_photo_position", itemIndexes[position]);
                        fragment.startActivity(intent);
                    }
                });

                break;
            }
            default: {
                break;
            }
        }
    }

    public interface SelectionCountListener{
        void onSelectionChanged(int count);
    }

    public void setSelectionListener(SelectionCountListener listener){
        this.selectionListener = listener;
    }

    public void setSections(List<CloudRecentPhoto> sections){
        this.sections = sections;
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        // Leaving selection mode clears the flag on every item in every section before refreshing.
        if (!selectionMode) {
            for (int i = 0; i < sections.size(); i++) {
                for (int j = 0; j < sections.get(i).getCount(); j++) {
                    sections.get(i).getItems().get(j).setSelected(false);
                }
            }
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Walks the sections in order, so ids come back in display order.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            for (int j = 0; j < sections.get(i).getCount(); j++) {
                if (sections.get(i).getItems().get(j).isSelected()) {
                    ids.add(sections.get(i).getItems().get(j).getId());
                }
            }
        }

        return ids;
    }

    public static class RecentHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView countText;

        public RecentHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_name);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    public static class RecentPhotoViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnail;
        private CheckBox selectBox;

        public RecentPhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            selectBox = (CheckBox) itemView.findViewById(R.id.chk_select);
        }
    }
}
