/*
 * Feeds a plain list view with cloud file rows. getView reuses convertView when one is given but
 * looks up its child views on every call. It sets the name without its extension, a line with the
 * size and comment count, and an icon, then attaches a click handler. Tapping video or audio opens
 * CloudPhotoViewActivity with the file as JSON. Any other file opens CloudFileViewActivity with
 * its name as an extra, and the file itself is posted as a sticky EventBus event.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudFileViewActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;
import com.google.gson.Gson;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The file rows of CloudFileAdapter for a plain list view (a list nested in a scroll view): icon
 * by extension, name, size and comment count; a tap opens the file.
 */
public class CloudFileAdapter2 extends BaseAdapter {

    private Context context;
    private List<CloudFile> files;

    public CloudFileAdapter2(Context context, List<CloudFile> files, String currentFolderId) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_list, parent, false);
        }
        CloudFile file = files.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tvFileName);
        TextView dateView = (TextView) convertView.findViewById(R.id.tvFileCreatedDate);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.ivRoundFileImage);
        // The delete box is always hidden here. INVISIBLE keeps its space in the row.
        convertView.findViewById(R.id.chk_delete).setVisibility(View.INVISIBLE);
        // The last row hides its divider. This is checked on every bind because rows are reused.
        convertView.findViewById(R.id.divider).setVisibility(position == files.size() - 1 ? View.GONE : View.VISIBLE);

        nameView.setText(file.filewithoutExtension());
        dateView.setText(AppUtils.formatFileSize(file.getFileSize()) + " | " + AppUtils.commentsText(file.getCommentCount()));
        // Lowercased so that "PDF" and "pdf" find the same entry. FilenameUtils returns an empty
        // string for a name with no dot.
        String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        // fileExtensionList and fileIconResIds are read at the same index, so the two must stay
        // parallel.
        int index = FileTypes.fileExtensionList.indexOf(extension);
        if (index == -1) {
            // An unknown extension requests an icon image named after the extension, with
            // ic_default as the fallback.
            ImageHelper.getInstance().loadImageWithFallback(context, iconView, "https://res.cloudinary.com/your-cloud-name/image/upload/v1468397829/assets/cloud/" + extension + ".png", R.drawable.ic_default, ImageOptions.getInstance(context).getMediumUrl());
        } else {
            iconView.setImageResource(FileTypes.fileIconResIds[index]);
        }

        convertView.findViewById(R.id.ll_file_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up again at click time from the captured position.
                CloudFile file = files.get(position);
                Intent intent;
                // getMimeType must not be null here. The checks are substring tests, so
                // "video/mp4" and "audio/mpeg" both choose the media viewer.
                if (file.getMimeType().contains("video") || file.getMimeType().contains("audio")) {
                    intent = new Intent(context, CloudPhotoViewActivity.class);
                    intent.putExtra("detail", new Gson().toJson(file));
                } else {
                    intent = new Intent(context, CloudFileViewActivity.class);
                    intent.putExtra("fileName", file.getName());
                    // Because the event is sticky, a subscriber that registers after the activity
                    // starts still receives it.
                    EventBus.getDefault().postSticky(file);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
