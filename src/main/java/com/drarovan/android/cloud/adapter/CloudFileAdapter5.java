/*
 * Shows cloud files in a staggered grid as a photo section, a file section and a trailing footer,
 * sorting the backing list by MIME type each time the item count is asked for. getItemCount calls
 * rebuildItems to refill the photos and files lists and their counts, then builds positionTypes.
 * getItemViewType and onBindViewHolder read positionTypes, so binding depends on the last
 * getItemCount having run against the same data. Selection flags live on each CloudFile and are
 * read back through getSelectedPhotoIds and getSelectedFileIds. getFilter swaps in an empty list
 * and refills it from a server search through loadFiles.
 */
package com.drarovan.android.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.connection.GroupFilesFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CloudFileAdapter5 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    private android.support.v4.app.Fragment fragment;
    /**
     * Backing list that photos and files are derived from. It holds the constructor's list by
     * reference until setFiles or a filter replaces it.
     */
    private List<CloudFile> allFiles = new ArrayList<>();
    private List<CloudFile> photos = new ArrayList<>();
    private List<CloudFile> files = new ArrayList<>();
    /**
     * View type for each adapter position, sized itemCount + 1 so the last slot holds the footer;
     * rebuilt on every getItemCount.
     */
    private int[] positionTypes;

    private final int TYPE_PHOTO_HEADER = 0;
    private final int TYPE_FILE_HEADER = 1;
    private final int TYPE_PHOTO = 2;
    private final int TYPE_FILE = 3;
    private final int TYPE_FOOTER = 4;

    private int itemCount = 0;
    /**
     * Number of non-empty sections, from 0 to 2; each adds one header row.
     */
    private int sectionCount = 0;
    private int photoCount = 0;
    private int fileCount = 0;
    /**
     * Photos past the first three while showAll is false; shown as "+N" on the third tile and
     * added into the photo header count.
     */
    private int hiddenPhotoCount = 0;

    private boolean showAll = false;
    private boolean selectionMode = false;

    private SelectionListener selectionListener;

    public CloudFileAdapter5(Context context, List<CloudFile> files, android.support.v4.app.Fragment fragment) {
        this.context = context;
        this.allFiles = files;
        this.fragment = fragment;
    }

    /**
     * Searches "multimedia" for key and appends each result whose type is "file" to allFiles. The
     * adapter is refreshed on both success and failure. Results are appended, never replacing
     * entries, so the list has to be emptied first, as publishResults does.
     */
    private void loadFiles(String key){
        // Keeps the list this search fills, so a late response for an older search is dropped.
        final List<CloudFile> target = allFiles;
        CloudApiClient.getInstance(context).searchFiles("multimedia", key, new ApiCallback<CloudFileListResponse>() {
            @Override
            public void onSuccess(CloudFileListResponse obj) {
                if (target != allFiles) {
                    return;
                }
                // The list is filled only when the response is non-null and
                // ErrorHandler.handleError accepts it; the context must be an Activity for this
                // cast.
                if (obj != null && ErrorHandler.getInstance().handleError((Activity) context, obj)) {
                    if (obj.getData().getFileList() != null && !obj.getData().getFileList().isEmpty()) {
                        for (CloudFile file : obj.getData().getFileList()) {
                            if (file.getType().equals("file")) {
                                allFiles.add(file);
                            }
                        }
                    }
                }
                // Refreshes even when nothing was added, so the list redraws once the search ends.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(CloudFileListResponse obj) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Both branches make the same call, so GIF and other URLs load alike, with ic_default as both
     * placeholder and error image.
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

    /**
     * Resets every count and both section lists, then sorts allFiles again. A null or empty list
     * leaves itemCount at 0, so only the footer is shown. A MIME type containing "image" goes to
     * photos, and anything else goes to files.
     */
    private void rebuildItems(){
        itemCount = 0;
        photoCount = 0;
        fileCount = 0;
        sectionCount = 0;
        hiddenPhotoCount = 0;
        photos.clear();
        files.clear();

        if (allFiles == null || allFiles.isEmpty()) {
            return;
        }

        // Unless everything is shown, only the first three photos are listed; the rest are counted as hidden.
        for (CloudFile cloudFile : allFiles) {
            if (cloudFile.getMimeType().contains("image")) {
                if (showAll || photoCount < 3) {
                    photoCount++;
                    photos.add(cloudFile);
                } else {
                    hiddenPhotoCount++;
                }
            } else {
                fileCount++;
                files.add(cloudFile);
            }
        }

        if (photoCount > 0) {
            sectionCount += 1;
        }

        if (fileCount > 0) {
            sectionCount += 1;
        }

        // Example: 5 images and 2 other files with showAll false give photoCount 3,
        // hiddenPhotoCount 2, fileCount 2, sectionCount 2 and itemCount 7.
        itemCount = sectionCount + photoCount + fileCount;

    }

    /**
     * Returns 1 when a photo header row exists, so file positions can be shifted past it.
     */
    private int hasPhotoSection(){
        if (photoCount > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Recomputed on every call, so a new allFiles or showAll takes effect after
        // notifyDataSetChanged.
        rebuildItems();

        // Maps each adapter position to its view type; the last position is always the footer.
        positionTypes = new int[itemCount + 1];

        if (photoCount > 0) {
            positionTypes[0] = TYPE_PHOTO_HEADER;
            for (int i = 0; i < photoCount; i++) {
                positionTypes[i + 1] = TYPE_PHOTO;
            }
            // With photoCount 3 and fileCount 2 the table becomes photo header, three photos, file
            // header, two files and the footer, 8 slots in all.
            if (fileCount > 0) {
                positionTypes[photoCount + 1] = TYPE_FILE_HEADER;
                for (int i = 0; i < fileCount; i++) {
                    positionTypes[photoCount + i + 2] = TYPE_FILE;
                }
            }
        } else if (fileCount > 0) {
            positionTypes[0] = TYPE_FILE_HEADER;
            for (int i = 0; i < fileCount; i++) {
                positionTypes[i + 1] = TYPE_FILE;
            }
        }
        // With no items, itemCount is 0 and position 0 is the footer.
        positionTypes[itemCount] = TYPE_FOOTER;
        return itemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the table built by the last getItemCount.
        return positionTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types share one layout and holder and differ only in how they are bound. An
        // unknown type returns null, which onBindViewHolder skips.
        switch (viewType) {
            case TYPE_PHOTO_HEADER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_deleted_header, parent, false);
                return new HeaderViewHolder(v);
            }
            case TYPE_FILE_HEADER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_deleted_header, parent, false);
                return new HeaderViewHolder(v);
            }
            case TYPE_PHOTO: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_grid_photo, parent, false);
                return new PhotoViewHolder(v);
            }
            case TYPE_FILE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cloud_file_list, parent, false);
                return new FileViewHolder(v);
            }
            case TYPE_FOOTER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_footer, parent, false);
                return new FooterViewHolder(v);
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
            case TYPE_PHOTO_HEADER: {
                final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                // Headers and file rows span every column of the staggered grid, while photos take
                // one cell each.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                if (fragment instanceof GroupFilesFragment) {
                    holder.titleText.setText("SHARED PHOTOS");
                } else {
                    // The count includes hidden photos, so 3 shown plus 2 hidden reads "PHOTOS
                    // (5)".
                    holder.titleText.setText(String.format("PHOTOS (%d)", photoCount + hiddenPhotoCount));
                }

                // The divider is hidden on the photo header and shown on the file header.
                holder.divider.setVisibility(View.GONE);
                break;
            }
            case TYPE_FILE_HEADER: {
                final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                if (fragment instanceof GroupFilesFragment) {
                    holder.titleText.setText("SHARED FILES");
                } else {
                    holder.titleText.setText(String.format("FILES (%d)", fileCount));
                }

                holder.divider.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_PHOTO: {
                final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
                holder.container.setOnClickListener(photoClickListener);
                // Tapping the "+N" text expands the section through headerClickListener.
                holder.moreCountText.setOnClickListener(headerClickListener);
                // Photos begin at position 1, after the photo header, so position 1 maps to photos
                // index 0.
                final int index = position - 1;
                if (selectionMode) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBox.setVisibility(View.INVISIBLE);
                }
                // The listener is cleared before setChecked, so restoring a recycled box does not
                // fire the previous row's listener and change another item's flag.
                holder.selectBox.setOnCheckedChangeListener(null);
                holder.selectBox.setChecked(photos.get(index).isSelected());
                holder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        photos.get(index).setSelected(isChecked);
                        if (selectionListener != null) {
                            // Reports the combined number of selected photos and files.
                            selectionListener.onSelectionChanged(getSelectedPhotoIds().size() + getSelectedFileIds().size());
                        }
                    }
                });

                // In the collapsed view only the third tile, index 2, carries the hidden count,
                // e.g. "+2" when five images exist.
                if (!showAll && index == 2){
                    loadThumbnail(photos.get(index).getSourcePath(), holder.thumbnail);
                    // The tag holds the photos index that photoClickListener reads back.
                    holder.container.setTag(index);
                    if (hiddenPhotoCount > 0) {
                        holder.moreCountText.setVisibility(View.VISIBLE);
                        holder.moreCountText.setText("+" + hiddenPhotoCount);
                    } else {
                        holder.moreCountText.setVisibility(View.GONE);
                    }
                } else {
                    loadThumbnail(photos.get(index).getSourcePath(), holder.thumbnail);
                    holder.container.setTag(index);
                    holder.moreCountText.setVisibility(View.GONE);
                }
                break;
            }
            case TYPE_FILE: {
                final FileViewHolder holder = (FileViewHolder) viewHolder;
                holder.container.setOnClickListener(fileClickListener);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);

                // Subtracts the photo header and photos and then the file header. With 3 photos,
                // position 5 gives 5 - 3 - 1 - 1 = 0, the first file. With no photos, position 1
                // gives 1 - 0 - 0 - 1 = 0.
                final int index = position - photoCount - hasPhotoSection() - 1;
                if (selectionMode) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBox.setVisibility(View.INVISIBLE);
                }
                holder.selectBox.setOnCheckedChangeListener(null);
                holder.selectBox.setChecked(files.get(index).isSelected());
                holder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        files.get(index).setSelected(isChecked);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(getSelectedPhotoIds().size() + getSelectedFileIds().size());
                        }
                    }
                });

                CloudFile file = files.get(index);

                holder.nameText.setText(file.filewithoutExtension());
                String sizeText = AppUtils.formatFileSize(file.getFileSize());
                String commentsText = AppUtils.commentsText(file.getCommentCount());

                // The second line shows formatted size and comment text joined by " | ".
                holder.dateText.setText(sizeText + " | " + commentsText);

                // The lowercased extension is looked up in FileTypes.fileExtensionList. A match
                // takes the icon at the same index in fileIconResIds, so the two must stay
                // aligned.
                String ext = org.apache.commons.io.FilenameUtils.getExtension(file.getName()).toLowerCase();
                int pos = FileTypes.fileExtensionList.indexOf(ext);
                if (pos == -1) {
                    // Unknown extension: loads a remote icon named after the extension with its
                    // original case, falling back to ic_default.
                    String fileUrl = "https://res.cloudinary.com/sample-cloud/image/upload/v1468397829/assets/cloud/"+ org.apache.commons.io.FilenameUtils.getExtension(file.getName()) +".png";
                    ImageHelper.getInstance().loadImageWithFallback(
                            context,
                            holder.icon,
                            fileUrl,
                            R.drawable.ic_default,
                            ImageOptions.getInstance(context).getMediumUrl());
                } else {
                    holder.icon.setImageResource(FileTypes.fileIconResIds[pos]);
                }

                holder.container.setTag(index);
                break;
            }
        }
    }

    public interface SelectionListener{
        void onSelectionChanged(int count);
    }

    public void setSelectionListener(SelectionListener listener){
        selectionListener = listener;
    }

    /**
     * Sets the comment count on the first item with a matching id, searching files before photos.
     * Only the currently listed items are searched, so photos hidden by the three-photo cap are
     * not reached. No refresh is triggered here.
     */
    public void updateCommentCount(String id, int count) {
        if (files != null && !files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                if (id.equals(files.get(i).getId())) {
                    files.get(i).setCommentCount(count);
                    return;
                }
            }
        }

        if (photos != null && !photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                if (id.equals(photos.get(i).getId())) {
                    photos.get(i).setCommentCount(count);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the backing list and resets both selection mode and the expanded photo view before
     * refreshing.
     */
    public void setFiles(List<CloudFile> files) {
        allFiles = files;
        selectionMode = false;
        showAll = false;

        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    /**
     * Entering selection mode also expands the photo section, so every photo can be ticked.
     * Leaving it clears the flag on each listed photo and file and collapses the section again.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.showAll = selectionMode;

        if (!selectionMode) {
            for (int i = 0; i < photos.size(); i++) {
                photos.get(i).setSelected(false);
            }

            for (int i = 0; i < files.size(); i++) {
                files.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Collects ids of ticked items among the listed photos, in display order.
     */
    public List<String> getSelectedPhotoIds() {
        List<String> ids = new ArrayList<>();
        for (CloudFile file : photos) {
            if (file.isSelected()) {
                ids.add(file.getId());
            }
        }
        return ids;
    }

    public List<String> getSelectedFileIds() {
        List<String> ids = new ArrayList<>();
        for (CloudFile file : files) {
            if (file.isSelected()) {
                ids.add(file.getId());
            }
        }
        return ids;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Hands publishResults an empty list, which replaces allFiles on the UI thread
                // and is filled later by loadFiles. The result returned here is therefore empty,
                // and the refresh comes from the loadFiles callback.
                List<CloudFile> emptyFiles = new ArrayList<CloudFile>();
                results.values = emptyFiles;
                results.count = emptyFiles.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces allFiles with the empty list from performFiltering and then starts the
                // search. loadFiles captures this new list, so a response from an earlier search,
                // whose list has since been replaced, is dropped.
                if (results != null && results.values != null) {
                    allFiles = (List<CloudFile>) results.values;
                    loadFiles(constraint.toString());
                    notifyDataSetChanged();
                }
                if (results == null || results.count <= 0) {
                } else {
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Opens the photo viewer with all listed photos serialized by Gson, the tapped index taken
     * from the container tag, and the tapped file itself.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            CloudFile file = photos.get(position);
            Intent intent = new Intent(context, CloudPhotoViewActivity.class);
            intent.putExtra("photos_list", new Gson().toJson(AppUtils.wrapFiles(photos)));
            intent.putExtra("selected_photo_position", position);
            intent.putExtra("detail", new Gson().toJson(file));
            context.startActivity(intent);
        }
    };

    /**
     * Expands the photo section so hidden photos are listed.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            setShowAll(true);
        }
    };

    /**
     * Video or audio MIME types open the photo viewer with just this file, started through the
     * fragment. Any other file opens the file viewer with its name as an extra.
     */
    private View.OnClickListener fileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            CloudFile file = files.get(position);

            if (file.getMimeType().contains("video") || file.getMimeType().contains("audio")){

                Intent intent = new Intent(context, CloudPhotoViewActivity.class);
                intent.putExtra("detail", new Gson().toJson(file));
                fragment.startActivity(intent);
            } else {
                Intent intent = new Intent(context, CloudFileViewActivity.class);
                intent.putExtra("fileName", file.getName());
                // Posted as a sticky event, so the viewer started next can still receive the file
                // after it registers.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(file);
                context.startActivity(intent);
            }
        }
    };

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView titleText;
        private View divider;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public CheckBox selectBox;
        public TextView moreCountText;
        public FrameLayout container;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View v){
            thumbnail = (ImageView) v.findViewById(R.id.iv_image);
            selectBox = (CheckBox) v.findViewById(R.id.chk_select);
            container = (FrameLayout) v.findViewById(R.id.fl_container);
            // Starts invisible; onBindViewHolder then sets visibility from selection mode.
            selectBox.setVisibility(View.INVISIBLE);
            moreCountText = (TextView) v.findViewById(R.id.tv_more_count);
        }
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText, dateText;
        public CheckBox selectBox;
        public RelativeLayout container;

        public FileViewHolder(View rootView) {
            super(rootView);
            container = (RelativeLayout) rootView.findViewById(R.id.ll_file_list);
            nameText = (TextView) rootView.findViewById(R.id.tvFileName);
            dateText = (TextView) rootView.findViewById(R.id.tvFileCreatedDate);
            icon = (ImageView) rootView.findViewById(R.id.ivRoundFileImage);
            selectBox = (CheckBox) rootView.findViewById(R.id.chk_delete);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
