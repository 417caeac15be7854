/*
 * Shows photos in a grid where each cell has a checkbox for multi-selection, with a Boolean list
 * kept parallel to the file list and rebuilt, all false, whenever the files are replaced or a
 * search ends. Text from the Filter is not matched locally: publishResults swaps in an empty list
 * and starts a remote album search, whose entries of type "file" are appended to that list.
 * setSelectionMode shows or hides the checkboxes and clears every tick, and each tick change
 * updates the list and passes it to the SelectionListener.
 */
package com.drarovan.android.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudFileListResponse;
import com.drarovan.android.model.apiresponse.cloud.FileInFolder;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectablePhotoAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<FileInFolder> files;

    /**
     * When false the checkboxes are INVISIBLE, not GONE, so cells keep the same size in both
     * modes.
     */
    private boolean selectionMode = false;
    /**
     * Holds one entry per file at the same index; getView reads it by position, so its size must
     * match files before the grid redraws.
     */
    private List<Boolean> selected = new ArrayList<>();
    private SelectionListener selectionListener;

    public interface SelectionListener {
        public void onSelectionChanged(List<Boolean> selected);
    }

    public SelectablePhotoAdapter(Context context, ArrayList<FileInFolder> items) {
        this.context = context;
        this.files = items;

        selected = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            selected.add(false);
        }
    }

    private void loadAlbum(String searchString) {
        // Captures the list in place when the search starts; a later search or clearFiles installs
        // a new list, and onSuccess then drops the stale response instead of mixing it into the
        // newer results.
        final ArrayList<FileInFolder> target = files;
        CloudApiClient.getInstance(context).searchFiles("album", searchString, new ApiCallback<CloudFileListResponse>() {
            @Override
            public void onFailure(CloudFileListResponse fileListResponse) {
                // On failure the current list is kept and the selection is reset to match its
                // size.
                selected = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    selected.add(false);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(CloudFileListResponse fileListResponse) {
                if (target != files) {
                    return;
                }
                // The response is used only when handleError returns true; the context must be an
                // Activity for this cast.
                if (fileListResponse != null && ErrorHandler.getInstance().handleError((Activity) context, fileListResponse)) {
                    if (fileListResponse.getData().getFileList() != null && !fileListResponse.getData().getFileList().isEmpty()) {
                        for (CloudFile file : fileListResponse.getData().getFileList()) {
                            // Only entries whose type is "file" are added; other types returned by
                            // the album search are skipped.
                            if (file.getType().equals("file")) {
                                files.add(new FileInFolder(file));
                            }
                        }
                    }
                }
                // Rebuilt after the additions so every new file has an unticked entry before the
                // grid redraws.
                selected = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    selected.add(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    public FileInFolder getFile(int position) {
        return files.get(position);
    }

    public ArrayList<FileInFolder> getFiles() {
        return files;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The new items are copied into the existing list object, so a list obtained earlier from
     * getFiles shows them too; the selection is then rebuilt at the new size.
     */
    public void replaceFiles(ArrayList<FileInFolder> mediaList) {
        files.clear();
        files.addAll(mediaList);
        selected.clear();

        selected = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            selected.add(false);
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        // Entering or leaving selection mode starts with nothing ticked; the list size is
        // unchanged.
        Collections.fill(selected, false);
        notifyDataSetChanged();
    }

    public void clearFiles() {
        // A new empty list is installed rather than clearing the old one, so a search still in
        // flight no longer matches its captured target and its results are dropped.
        files = new ArrayList<>();
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread and only passes the constraint text through as the
                // result value.
                FilterResults filterResults = new FilterResults();

                // The list swap and the search happen in publishResults, on the UI thread.
                filterResults.values = constraint.toString();
                filterResults.count = 0;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // A fresh list is installed before the search starts; the search callback
                    // then adds into this list and refreshes the grid.
                    files = new ArrayList<>();
                    // Redraws with the empty list so the old photos disappear while the search is
                    // running.
                    notifyDataSetChanged();

                    // Results arrive asynchronously and are added to files
                    loadAlbum((String) results.values);
                }
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View result = view;
        PhotoViewHolder holder;
        if (result == null) {
            result = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, null);
            holder = new PhotoViewHolder();
            holder.imageView = (ImageView) result.findViewById(R.id.iv_image);
            holder.checkBox = (CheckBox) result.findViewById(R.id.chk_select);
            result.setTag(holder);
        } else {
            holder = (PhotoViewHolder) result.getTag();
        }

        if (files.get(position).getLink().endsWith("gif")) {
            ImageLoader.getInstance().loadUrlWithSize(context, files.get(position).getLink(), R.drawable.default_banner, R.drawable.default_banner, holder.imageView);
        } else {
            ImageLoader.getInstance().loadUrlWithSize(context, files.get(position).getLink(), R.drawable.default_banner, R.drawable.default_banner, holder.imageView);
        }

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        // The listener is removed before setChecked so that restoring a recycled checkbox's state
        // does not fire the previous listener and overwrite another position's entry.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selected.get(position));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Uses the position captured at bind time; the live selected list itself is handed
                // to the listener, not a copy.
                selected.set(position, b);

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selected);
                }
            }
        });

        return result;
    }

    private static class PhotoViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }
}
