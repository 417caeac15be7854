/*
 * Lists the files of a cloud folder in a RecyclerView and opens a viewer for the tapped file,
 * choosing the screen by MIME type. An empty list still yields one row, an empty-state view, so
 * getItemCount and getItemViewType both switch on files.size(). Each file row has a check box
 * whose state is kept in selectedStates, a list parallel to files, and every change passes that
 * whole list to the selection listener.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class CloudFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type for the single empty-state row; file rows use the base class's default type, which
     * differs from 101.
     */
    private int emptyViewType = 101;
    private List<CloudFile> files;
    /**
     * One flag per file, filled with false in the constructor, so its indices follow file
     * positions as they were at construction.
     */
    private List<Boolean> selectedStates = new ArrayList<Boolean>();
    private Context context;
    private SelectablePhotoAdapter.SelectionListener selectionListener;
    private boolean selectionMode = false;


    public CloudFileAdapter(Context context, List<CloudFile> files, String currentFolderId) {
        this.context = context;
        this.files = files;
        for (int i = 0; i < files.size(); i++) {

            selectedStates.add(false);
        }
    }


    @Override
    public int getItemCount() {
        // Never 0: an empty list shows one empty-state row.
        return files.size() > 0 ? files.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (files.size() == 0)
            return emptyViewType;
        return super.getItemViewType(position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's and is what image loading and the click
        // handler use from then on.
        context = parent.getContext();
        if (viewType == emptyViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
            return new EmptyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_list, parent, false);
            return new FileViewHolder(v);
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only file rows are bound; the empty-state holder has nothing to fill.
        if (holder instanceof FileViewHolder) {
            CloudFile file = files.get(position);
            FileViewHolder fileViewHolder = (FileViewHolder) holder;

            fileViewHolder.nameView.setText(file.filewithoutExtension());
            String fileSize = AppUtils.formatFileSize(file.getFileSize());
            String comments = AppUtils.commentsText(file.getCommentCount());
            // The second line reads the formatted size, a bar, then the comment text.
            fileViewHolder.dateView.setText(fileSize + " | " + comments);
            // The lower-cased extension is looked up in FileTypes' list to pick a bundled icon; an
            // unknown one loads a remote PNG named after the extension, with ic_default as
            // fallback.
            String extension = org.apache.commons.io.FilenameUtils.getExtension(file.getName()).toLowerCase();
            int index = FileTypes.fileExtensionList.indexOf(extension);
            if (index == -1) {
                ImageHelper.getInstance().loadImageWithFallback(context, fileViewHolder.iconView, "https://res.cloudinary.com/your-cloud-name/image/upload/v1468397829/assets/cloud/" + org.apache.commons.io.FilenameUtils.getExtension(file.getName()) + ".png", R.drawable.ic_default, ImageOptions.getInstance(context).getMediumUrl());

            } else {
                fileViewHolder.iconView.setImageResource(FileTypes.fileIconResIds[index]);
            }



            if (selectionMode) {
                fileViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                fileViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }
            // The listener captures the bind-time position, writes that slot of selectedStates,
            // then hands the whole list to the selection listener if one is set.
            fileViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectedStates.set(position, isChecked);
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedStates);
                    }

                }
            });
            // The last row hides its divider.
            if (position == files.size() - 1) {
                fileViewHolder.divider.setVisibility(View.GONE);
            } else {
                fileViewHolder.divider.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Declared inner rather than static, so the click handler can read the adapter's files and
     * context.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView nameView;
        private TextView dateView;
        private ImageView iconView;
        private CheckBox checkBox;
        private View divider;


        public FileViewHolder(View v) {
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.ll_file_list);
            nameView = (TextView) v.findViewById(R.id.tvFileName);
            dateView = (TextView) v.findViewById(R.id.tvFileCreatedDate);
            iconView = (ImageView) v.findViewById(R.id.ivRoundFileImage);
            // onClickListener has a field initializer, which Java runs before this constructor
            // body, so it is already set when attached here.
            layout.setOnClickListener(onClickListener);
            checkBox = (CheckBox) v.findViewById(R.id.chk_delete);
            divider = v.findViewById(R.id.divider);

        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position in the current layout at click time, used to find the tapped file.
                int position = getLayoutPosition();
                Intent intent;
                CloudFile file = files.get(position);
                // Images open the photo viewer with the whole folder, wrapped and serialized to
                // JSON, plus the tapped position.
                if (file.getMimeType().contains("image")) {
                    new FileInFolder(file);
                    intent = new Intent(context, CloudPhotoViewActivity.class);

                    intent.putExtra("photos_list", new com.google.gson.Gson().toJson(AppUtils.wrapFiles(files)));
                    intent.putExtra("selected_photo_position", position);
                    context.startActivity(intent);

                } else if (file.getMimeType().contains("video") || file.getMimeType().contains("audio")) {
                    // Video and audio open the same viewer with only this file, serialized as
                    // detail.
                    intent = new Intent(context, CloudPhotoViewActivity.class);
                    intent.putExtra("detail", new com.google.gson.Gson().toJson(file));
                    context.startActivity(intent);
                } else {
                    // Any other file opens the file viewer with its name, while the file itself is
                    // posted as a sticky EventBus event so it remains available to whoever
                    // subscribes after the activity starts.
                    intent = new Intent(context, CloudFileViewActivity.class);
                    intent.putExtra("fileName", file.getName());
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(file);
                    context.startActivity(intent);
                }

            }
        };


    }


    /**
     * Holder for the empty_view layout; onBindViewHolder never binds it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);

        }
    }


}
