/*
 * Binds notebook rows into a RecyclerView and tracks at most one selected row by index.
 * bindNotebookView shows the name, and for the row at selectedPosition it shows a selected icon
 * and a check mark; every other row gets both reset. setSelectedPosition rebinds all rows so the
 * highlight moves. Filtering matches names case-insensitively against the full list, and
 * publishResults moves the selection to the same notebook's index in the new list.
 */
package com.drarovan.android.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;

import java.util.ArrayList;
import java.util.List;

public class NotebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<FolderDetail> notebooks;
    private List<FolderDetail> allNotebooks = new ArrayList<>();
    /**
     * An index into notebooks, the shown list, where -1 means nothing is selected. A value that
     * matches no position leaves every row unhighlighted.
     */
    private int selectedPosition = -1;
    private List<Boolean> checkedStates = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNotebookViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNotebookView((NotebookViewHolder) viewHolder, i);
    }

    public NotebookAdapter(Context context, List<FolderDetail> notebooksList) {
        // A null list is replaced with an empty one so getItemCount returns 0. allNotebooks takes
        // a copy of the entries, and the filter searches that copy.
        this.notebooks = notebooksList != null ? notebooksList : new ArrayList<>();
        if (notebooks != null && !notebooks.isEmpty()) {
            allNotebooks.addAll(notebooksList);
            // Initialize all checkboxes as unchecked
            for (int i = 0; i < notebooks.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    /**
     * Caches each row's views, looked up once when the row is inflated.
     */
    public class NotebookViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View divider;
        private RelativeLayout container;
        private ImageView checkIcon;
        private ImageView roundImage;

        public NotebookViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvName);
            divider = view.findViewById(R.id.divider);
            container = view.findViewById(R.id.ll_container);
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            roundImage = view.findViewById(R.id.ivRoundImage);
        }
    }

    public NotebookViewHolder createNotebookViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself. viewType is
        // ignored.
        View view = inflater.inflate(R.layout.item_list_notebook_small, parent, false);
        return new NotebookViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notebooks.size();
    }

    public void bindNotebookView(NotebookViewHolder viewHolder, int position) {
        FolderDetail notebookDetail = notebooks.get(position);

        viewHolder.nameView.setText(notebookDetail.getName());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Hides the divider under the last row only. With 3 notebooks that is row 2.
        if (notebooks.size() - 1 == position) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // Update selection state
        if (selectedPosition == position) {
            // Both branches set all three views, so a recycled row never keeps another row's
            // highlight.
            viewHolder.nameView.setSelected(true);
            viewHolder.roundImage.setImageResource(R.drawable.ic_notebook_selected);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameView.setSelected(false);
            viewHolder.roundImage.setImageResource(R.drawable.ic_notebook1);
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // A full rebind is needed because both the old and the new selected rows change their
        // look. Passing -1 clears the selection.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty constraint returns all notebooks. Otherwise this is a case-insensitive
                // substring match, so "wo" keeps "Work" and "Homework".
                FilterResults oReturn = new FilterResults();
                List<FolderDetail> filteredResults = new ArrayList<>();
                if (!constraint.equals("")) {
                    for (FolderDetail folderDetailCard : allNotebooks) {
                        if (folderDetailCard.getName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
                            filteredResults.add(folderDetailCard);
                        }
                    }
                } else {
                    filteredResults.addAll(allNotebooks);
                }
                oReturn.count = filteredResults.size();
                oReturn.values = filteredResults;
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // After filtering, selectedPosition is moved to the selected notebook's new index,
                // or -1 if it is no longer shown.
                FolderDetail selected = selectedPosition >= 0 && selectedPosition < notebooks.size()
                        ? notebooks.get(selectedPosition) : null;
                notebooks = (ArrayList<FolderDetail>) results.values;
                // Example: with "Work" selected at index 3, filtering by "wo" to [Homework, Work]
                // gives index 1, and filtering by "x" gives -1. indexOf finds the entry because
                // the filtered list holds the same objects taken from allNotebooks.
                selectedPosition = selected != null ? notebooks.indexOf(selected) : -1;
                notifyDataSetChanged();
            }
        };
    }
}
