/*
 * Binds folder rows, each with a name, a note count and a checkbox, into a RecyclerView, and
 * filters them by name. The RecyclerView calls onCreateViewHolder and onBindViewHolder, and these
 * pass the work to createFolderViewHolder and bindFolderView. The constructors, setFolders and the
 * filter's publishResults rebuild the checkbox flags as unchecked each time they replace the shown
 * list, so the flags match the rows. Toggling a checkbox writes its flag and hands the whole flag
 * list to the selection listener. setSelectionMode shows or hides the checkboxes on every row.
 */
package com.drarovan.android.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.fragments.files.NotebookListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for folder rows with per-row checkboxes. folders is what is shown, allFolders is the
 * full list from the constructor or setFolders that filtering searches, and checkedStates holds
 * one flag per shown row.
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<FolderDetail> folders;
    private List<FolderDetail> allFolders = new ArrayList<>();
    private List<Boolean> checkedStates = new ArrayList<>();
    /**
     * Read in bindFolderView to show or hide each checkbox. It starts false, so checkboxes start
     * hidden.
     */
    private boolean selectionMode = false;
    /**
     * Optional. When it is null, a checkbox toggle only updates checkedStates.
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFolderViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFolderView((FolderViewHolder) viewHolder, i);
    }

    public FolderAdapter(Context context, List<FolderDetail> foldersList) {
        // A null list is swapped for an empty one so getItemCount returns 0 instead of failing. A
        // non-null list is used as is, so folders is the caller's own list object.
        this.folders = foldersList != null ? foldersList : new ArrayList<>();
        if (folders != null && !folders.isEmpty()) {
            // A copy of the entries, so later changes to the caller's list do not reach
            // allFolders. setFolders refreshes it, so the filter searches the latest full list.
            allFolders.addAll(foldersList);
            // Initialize all checkboxes as unchecked
            for (int i = 0; i < folders.size(); i++) {
                // One flag per row, so bindFolderView can read checkedStates at any shown
                // position.
                checkedStates.add(false);
            }
        }
    }

    /**
     * Sets up exactly the same fields as the two-argument constructor.
     */
    public FolderAdapter(Context context, List<FolderDetail> foldersList, NotebookListFragment fragment) {
        this.folders = foldersList != null ? foldersList : new ArrayList<>();
        if (folders != null && !folders.isEmpty()) {
            allFolders.addAll(foldersList);
            // Initialize all checkboxes as unchecked
            for (int i = 0; i < folders.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    /**
     * Holds a row's views, looked up once when the row is inflated so that each bind reuses them.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView designationView;
        private View divider;
        private RelativeLayout container;
        private CheckBox checkBox;

        public FolderViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvName);
            designationView = view.findViewById(R.id.tvDesignation);
            divider = view.findViewById(R.id.divider);
            container = view.findViewById(R.id.ll_container);
            checkBox = view.findViewById(R.id.chk_delete);
        }
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params resolve against it. viewType is ignored, since all rows
        // share this layout.
        View view = inflater.inflate(R.layout.item_list_notebook, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which may be shorter than allFolders after filtering.
        return folders.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionListener(SelectablePhotoAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void bindFolderView(FolderViewHolder viewHolder, int position) {
        FolderDetail folderDetail = folders.get(position);

        // The singular is used only for exactly one: a count of 1 gives "1 note", 0 gives "0
        // notes" and 7 gives "7 notes".
        String countNotes = (folderDetail.getCount() == 1) ? folderDetail.getCount().toString() + " note" : folderDetail.getCount().toString() + " notes";
        viewHolder.designationView.setText(countNotes);

        // This is the index of the last shown row. With 5 folders it is 4, so only row 4 hides its
        // divider.
        int count = folders.size() - 1;
        viewHolder.nameView.setText(folderDetail.getName());

        if (position == count) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Detach the listener of a recycled row before restoring this row's state
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Restores the flag for this position so a recycled row does not keep the previous row's
        // tick. checkedStates must hold at least as many entries as folders.
        viewHolder.checkBox.setChecked(checkedStates.get(position));
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout when
        // selection mode is toggled.
        viewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        // The listener captures this bind's position, and each rebind after a list change installs
        // a new one. It passes the adapter's own flag list to the selection listener, not a copy.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkedStates.set(position, isChecked);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(checkedStates);
            }
        });
    }

    /**
     * Replaces the shown list and the full list together and drops any selection, so all rows come
     * back unchecked.
     */
    public void setFolders(List<FolderDetail> folders) {
        this.folders = folders;
        checkedStates.clear();
        allFolders.clear();
        if (folders != null && !folders.isEmpty()) {
            allFolders.addAll(folders);
            for (int i = 0; i < folders.size(); i++) {
                checkedStates.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Turning the mode on keeps the current flags. The full rebind is what shows or hides the
     * checkboxes on rows already on screen.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        if (!enabled) {
            // Clear all selections when exiting selection mode
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    public List<FolderDetail> getFolders() {
        return folders;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread. It only reads allFolders and builds a new
                // list, and publishResults is what changes the adapter's fields.
                FilterResults oReturn = new FilterResults();
                List<FolderDetail> filteredResults = new ArrayList<>();
                if (!constraint.equals("")) {
                    for (FolderDetail folderDetailCard : allFolders) {
                        // Case-insensitive substring match on the name: the constraint "no" keeps
                        // "Notes" and "Piano" but not "Work". An empty constraint returns every
                        // folder.
                        if (folderDetailCard.getName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
                            filteredResults.add(folderDetailCard);
                        }
                    }
                } else {
                    filteredResults.addAll(allFolders);
                }
                oReturn.count = filteredResults.size();
                oReturn.values = filteredResults;
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces folders with the filtered list and rebuilds one unchecked flag per
                // filtered row.
                folders = (ArrayList<FolderDetail>) results.values;
                checkedStates.clear();
                for (int i = 0; i < folders.size(); i++) {
                    checkedStates.add(false);
                }
                notifyDataSetChanged();
            }
        };
    }
}
