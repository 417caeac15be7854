/*
 * Shows a cloud file picker as one RecyclerView list: a blank spacer header, then folders, then
 * image files, then other files, with full-span rows except photos, which fill the staggered
 * grid's columns. getItemCount splits the file list into photo and non-photo lists and rebuilds a
 * per-position view-type array, and binding maps each adapter position back into the folder, photo
 * or file list by subtracting the lengths of the sections before it. Each clickable view is tagged
 * with its list index, and its click is passed to the host fragment, but only when that fragment
 * is a ChatMessageFragment or a CreateChatFragment. Filtering swaps in an empty file list that a
 * remote search fills in as results arrive.
 */
package com.drarovan.android.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.fragments.connection.GroupFilesFragment;
import com.drarovan.android.fragments.instant.ChatMessageFragment;
import com.drarovan.android.fragments.instant.CreateChatFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ImageLoader;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudFileAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    /**
     * The full file list; the constructor, setFiles and publishResults replace the reference
     * rather than copying entries.
     */
    private List<CloudFile> files = new ArrayList<CloudFile>();
    /**
     * Rebuilt in place by recount on each getItemCount, so the indexes stored in view tags point
     * into whatever these lists held at the last count.
     */
    private List<CloudFile> photoFiles = new ArrayList<CloudFile>();
    private List<CloudFile> nonPhotoFiles = new ArrayList<CloudFile>();
    private Fragment fragment;

    private List<FolderDetail> folders = new ArrayList<FolderDetail>();
    /**
     * One view type per adapter position, rebuilt on every getItemCount; getItemViewType only
     * reads it, so a count for the current data must come first.
     */
    private int[] viewTypes;

    /**
     * These final fields have constant initializers, so Java treats them as constant variables,
     * which lets them serve as case labels in the switch statements below.
     */
    private final int viewTypeHeaderPhotos = 0,
            viewTypeHeaderFiles = 1,
            viewTypeHeaderFolders = 2,
            viewTypePhoto = 3,
            viewTypeFile = 4,
            viewTypeFolder = 5;

    /**
     * All set by recount; headerCount is always 1, for the spacer row at position 0.
     */
    private int itemCount = 0;
    private int headerCount = 0;
    private int folderCount = 0;
    private int photoCount = 0;
    private int fileCount = 0;

    /**
     * The list is stored as given, so later changes the caller makes to it show up at the next
     * count; folders stay empty until setFolders is called.
     */
    public CloudFileAdapter4(Context context, List<CloudFile> files, Fragment fragment) {
        this.context = context;
        this.files = files;
        this.fragment = fragment;
    }

    /**
     * Captures the list current at call time, so results are appended to that list even if files
     * is reassigned before the callback runs.
     */
    private void searchFiles(String query) {
        final List<CloudFile> target = files;
        // Searches the "multimedia" scope, and the callback appends only entries whose type is
        // "file".
        CloudApiClient.getInstance(context).searchFiles("multimedia", query, new ApiCallback<CloudFileListResponse>() {
            @Override
            public void onSuccess(CloudFileListResponse currentObject) {
                if (currentObject != null) {
                    // Results are appended only when the handler returns true; a null response or
                    // a failure still refreshes the list.
                    if (ErrorHandler.getInstance().handleError((Activity) context, currentObject)) {
                        if (currentObject.getData().getFileList() != null && !currentObject.getData().getFileList().isEmpty()) {
                            for (CloudFile file : currentObject.getData().getFileList()) {
                                if (file.getType().equals("file"))
                                    target.add(file);
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(CloudFileListResponse currentObject) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Example: files image/jpeg and application/pdf with two folders give photoCount 1, fileCount
     * 1, folderCount 2 and itemCount 1 + 2 + 1 + 1 = 5. A null or empty file list leaves both
     * counts at zero, so itemCount is at least 1.
     */
    private void recount() {
        itemCount = 0;
        photoCount = 0;
        fileCount = 0;
        headerCount = 1;
        folderCount = 0;

        photoFiles.clear();
        nonPhotoFiles.clear();

        if (files != null && !files.isEmpty()) {
            for (CloudFile file : files) {
                // A substring test, so any MIME type containing "image", such as "image/png", puts
                // the file in the photo section.
                if (file.getMimeType().contains("image")) {
                    photoCount++;
                    photoFiles.add(file);
                } else {
                    fileCount++;
                    nonPhotoFiles.add(file);
                }
            }
        }

        folderCount = folders.size();
        itemCount = headerCount + folderCount + photoCount + fileCount;
    }

    @Override
    public int getItemCount() {
        // Recounting here keeps the counts and sub-lists in step with files and folders without a
        // separate refresh step.
        recount();

        // Example: two folders, one photo and one other file give [header, folder, folder, photo,
        // file], with folders from index 1, photos from 1 + folderCount, and files from 1 +
        // folderCount + photoCount.
        viewTypes = new int[itemCount];

        // Order: spacer header, then folders, photos and other files
        viewTypes[0] = viewTypeHeaderFolders;

        // The nested branches only pick start offsets, so each section begins right after the
        // sections before it that have entries.
        if (folderCount > 0) {
            for (int i = 0; i < folderCount; i++)
                viewTypes[i + 1] = viewTypeFolder;

            if (photoCount > 0) {
                for (int i = 0; i < photoCount; i++)
                    viewTypes[folderCount + i + 1] = viewTypePhoto;

                if (fileCount > 0) {
                    for (int i = 0; i < fileCount; i++)
                        viewTypes[folderCount + photoCount + i + 1] = viewTypeFile;
                }

            } else if (fileCount > 0) {
                for (int i = 0; i < fileCount; i++)
                    viewTypes[folderCount + i + 1] = viewTypeFile;
            }

        } else if (photoCount > 0) {
            for (int i = 0; i < photoCount; i++)
                viewTypes[i + 1] = viewTypePhoto;

            if (fileCount > 0) {
                for (int i = 0; i < fileCount; i++)
                    viewTypes[photoCount + i + 1] = viewTypeFile;
            }

        } else if (fileCount > 0) {
            for (int i = 0; i < fileCount; i++)
                viewTypes[i + 1] = viewTypeFile;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The three header types inflate the same header layout; only binding tells them apart.
        switch (viewType) {
            case viewTypeHeaderPhotos:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new HeaderViewHolder(view);

            case viewTypeHeaderFiles:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new HeaderViewHolder(view);

            case viewTypeHeaderFolders:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new HeaderViewHolder(view);

            case viewTypePhoto:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_photo, parent, false);
                return new PhotoViewHolder(view);

            case viewTypeFile:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_list_small, parent, false);
                return new CloudFileViewHolder(view);

            case viewTypeFolder:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder_list_small, parent, false);
                return new FolderViewHolder(view);

            default:
                // A type not listed here gives no holder.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (rawHolder != null) {

            switch (rawHolder.getItemViewType()) {
                case viewTypeHeaderPhotos:
                    HeaderViewHolder photoHeaderHolder = (HeaderViewHolder) rawHolder;
                    // The cast assumes a StaggeredGridLayoutManager, and full span makes the
                    // header cross every column.
                    StaggeredGridLayoutManager.LayoutParams photoHeaderParams = (StaggeredGridLayoutManager.LayoutParams) photoHeaderHolder.itemView.getLayoutParams();
                    photoHeaderParams.setFullSpan(true);

                    // A GroupFilesFragment host gets a fixed label; any other host gets the count,
                    // such as "PHOTOS (3)".
                    if (fragment instanceof GroupFilesFragment)
                        photoHeaderHolder.nameView.setText("SHARED PHOTOS");
                    else
                        photoHeaderHolder.nameView.setText(String.format("PHOTOS (%d)", photoCount));
                    break;

                case viewTypeHeaderFiles:
                    HeaderViewHolder fileHeaderHolder = (HeaderViewHolder) rawHolder;
                    StaggeredGridLayoutManager.LayoutParams fileHeaderParams = (StaggeredGridLayoutManager.LayoutParams) fileHeaderHolder.itemView.getLayoutParams();
                    fileHeaderParams.setFullSpan(true);

                    if (fragment instanceof GroupFilesFragment)
                        fileHeaderHolder.nameView.setText("SHARED FILES");
                    else
                        fileHeaderHolder.nameView.setText(String.format("FILES (%d)", fileCount));
                    break;

                case viewTypeHeaderFolders:
                    HeaderViewHolder folderHeaderHolder = (HeaderViewHolder) rawHolder;
                    StaggeredGridLayoutManager.LayoutParams folderHeaderParams = (StaggeredGridLayoutManager.LayoutParams) folderHeaderHolder.itemView.getLayoutParams();
                    folderHeaderParams.setFullSpan(true);

                    // Fixed at 10dp with empty text, this header serves as a blank spacer above
                    // the list.
                    folderHeaderParams.height = AppUtils.dpToPixels(context, 10);
                    folderHeaderHolder.itemView.setLayoutParams(folderHeaderParams);
                    folderHeaderHolder.nameView.setText("");
                    break;

                case viewTypePhoto:
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) rawHolder;
                    // Skips the header and the folders: with two folders, position 3 maps to photo
                    // index 0.
                    int newPhotoPosition = position - folderCount - 1;

                    if (photoFiles.get(newPhotoPosition).getSourcePath().contains("gif"))
                        ImageLoader.getInstance().loadUrlWithSize(context, photoFiles.get(newPhotoPosition).getSourcePath(), R.drawable.ic_default,
                                R.drawable.ic_default, photoViewHolder.photoView);
                    else
                        ImageLoader.getInstance().loadUrlWithSize(context, photoFiles.get(newPhotoPosition).getSourcePath(), R.drawable.ic_default,
                                R.drawable.ic_default, photoViewHolder.photoView);

                    // The click listener reads this index back to find the photo in photoFiles.
                    photoViewHolder.container.setTag(newPhotoPosition);
                    break;

                case viewTypeFile:
                    CloudFileViewHolder cloudViewHolder = (CloudFileViewHolder) rawHolder;
                    StaggeredGridLayoutManager.LayoutParams cloudViewHolderParams = (StaggeredGridLayoutManager.LayoutParams) cloudViewHolder.itemView.getLayoutParams();
                    // Unlike photos, each other file fills a whole row.
                    cloudViewHolderParams.setFullSpan(true);

                    // With two folders and one photo, position 4 maps to 4 - 2 - 1 - 1 = 0, the
                    // first non-photo file.
                    int newFilePosition = position - folderCount - photoCount - 1;
                    CloudFile file = nonPhotoFiles.get(newFilePosition);

                    cloudViewHolder.nameView.setText(file.filewithoutExtension());
                    String size = AppUtils.formatFileSize(file.getFileSize());
                    cloudViewHolder.dateView.setText(size);
                    // Lowercased so the lookup in the extension list does not depend on letter
                    // case.
                    String ext = FilenameUtils.getExtension(file.getName()).toLowerCase();
                    // An extension in FileTypes.fileExtensionList uses its bundled icon. Any other
                    // extension loads a remote icon named after it, with a fallback image.
                    int index = FileTypes.fileExtensionList.indexOf(ext);

                    if (index == -1) {
                        String imagePath = "https://res.cloudinary.com/example-app/image/upload/v1468397829" + "/assets/" + "cloud/" + FilenameUtils.getExtension(file.getName()) + ".png";
                        ImageHelper.getInstance().loadImageWithFallback(context, cloudViewHolder.imageView, imagePath, R.drawable.ic_default,
                                ImageOptions.getInstance(context).getMediumUrl());
                    } else {
                        // The extension list and the icon array are matched by index, so an
                        // extension's icon sits at the same index as the extension.
                        cloudViewHolder.imageView.setImageResource(FileTypes.fileIconResIds[index]);
                    }

                    cloudViewHolder.fileLayout.setTag(newFilePosition);
                    break;

                case viewTypeFolder:
                    FolderViewHolder folderViewHolder = (FolderViewHolder) rawHolder;
                    StaggeredGridLayoutManager.LayoutParams folderViewHolderParams = (StaggeredGridLayoutManager.LayoutParams) folderViewHolder.itemView.getLayoutParams();
                    folderViewHolderParams.setFullSpan(true);

                    // Folders start at position 1, right after the spacer header.
                    int newFolderPosition = position - 1;

                    FolderDetail folderDetail = folders.get(newFolderPosition);

                    folderViewHolder.nameView.setText(folderDetail.getName());

                    // A count of 1 or less gets the singular label.
                    if (folderDetail.getCount() > 1)
                        folderViewHolder.designationView.setText(folderDetail.getCount().toString() + " items");
                    else
                        folderViewHolder.designationView.setText(folderDetail.getCount().toString() + " item");

                    // A folder with at least one item gets the filled icon; a count of 0 gets the
                    // empty icon.
                    if (folderDetail.getCount() > 0)
                        folderViewHolder.imageView.setImageResource(R.drawable.ic_folder_gif);
                    else
                        folderViewHolder.imageView.setImageResource(R.drawable.ic_folder_green_empty);

                    // The folder click listener uses this index into folders.
                    folderViewHolder.layout.setTag(newFolderPosition);
                    break;
            }

            return;
        }
    }

    /**
     * Shared by all three header types; the divider is hidden in every one.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public CheckBox checkBox;
        private FrameLayout container;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            photoView = (ImageView) view.findViewById(R.id.iv_image);
            checkBox = (CheckBox) view.findViewById(R.id.chk_select);
            container = (FrameLayout) view.findViewById(R.id.fl_container);
            // The checkbox is hidden, so photos here are opened, not selected.
            checkBox.setVisibility(View.INVISIBLE);

            container.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run after super() and before the rest of the constructor body, so
         * this listener is already set when the constructor calls bindViews.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is reset each time the view is bound, so a recycled view always points
                // at its current photo.
                int position = (int) v.getTag();
                CloudFile file = photoFiles.get(position);

                // Wrapped in a FileInFolder for either fragment; with any other host the click
                // does nothing.
                if (fragment instanceof ChatMessageFragment)
                    ((ChatMessageFragment) fragment).showPhotoPreview(new FileInFolder(file));
                else if (fragment instanceof CreateChatFragment)
                    ((CreateChatFragment) fragment).showFileAttachment(new FileInFolder(file));
            }
        };
    }

    class CloudFileViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout fileLayout;
        private ImageView imageView;
        private TextView nameView, dateView;

        public CloudFileViewHolder(View itemView) {
            super(itemView);

            fileLayout = (LinearLayout) itemView.findViewById(R.id.ll_file_list);
            nameView = (TextView) itemView.findViewById(R.id.tvFileName);
            dateView = (TextView) itemView.findViewById(R.id.tvFileCreatedDate);
            imageView = (ImageView) itemView.findViewById(R.id.ivRoundFileImage);

            fileLayout.setOnClickListener(clickListener);
        }

        /**
         * Initialized before the constructor body runs, so it is already set when the constructor
         * attaches it.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                CloudFile newFile = nonPhotoFiles.get(position);

                // Only these two fragment types respond; the file is passed as is, with no
                // wrapping.
                if (fragment instanceof ChatMessageFragment)
                    ((ChatMessageFragment) fragment).showCloudFilePreview(newFile);
                else if (fragment instanceof CreateChatFragment)
                    ((CreateChatFragment) fragment).showCloudFile(newFile);
            }
        };

    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView, designationView;
        private CheckBox checkBox;
        private RelativeLayout layout;
        private View divider;

        public FolderViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            designationView = (TextView) view.findViewById(R.id.tvDesignation);
            imageView = (ImageView) view.findViewById(R.id.ivRoundImage);
            checkBox = (CheckBox) view.findViewById(R.id.chk_delete);
            layout = (RelativeLayout) view.findViewById(R.id.relative_layout_folder_detail);
            divider = view.findViewById(R.id.divider);

            // Reads the folder index set in onBindViewHolder; with a host other than these two
            // fragments the click is ignored.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    if (fragment instanceof ChatMessageFragment)
                        ((ChatMessageFragment) fragment).openFolder(folders.get(position));
                    else if (fragment instanceof CreateChatFragment)
                        ((CreateChatFragment) fragment).showFolderContents(folders.get(position));
                }
            });
        }
    }

    /**
     * The photo and file sections are rebuilt at the next getItemCount that the notify call
     * triggers.
     */
    public void setFiles(List<CloudFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Folder rows follow the new list at the next count; the list is not copied.
     */
    public void setFolders(List<FolderDetail> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this step on a worker thread, so it returns empty results and
                // changes no adapter state.
                FilterResults filterResults = new FilterResults();

                // The list is reset and the remote search started in publishResults, on the UI
                // thread.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The search callback appends to the list assigned here, and calls
                // notifyDataSetChanged when the asynchronous results arrive.
                files = new ArrayList<>();
                // The notify below shows the emptied list at once, and the search callback
                // notifies again when results arrive.
                searchFiles(constraint.toString());
                notifyDataSetChanged();
            }
        };
    }
}
