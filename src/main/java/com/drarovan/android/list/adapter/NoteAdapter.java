/*
 * Binds note rows into a RecyclerView, each with a title, a type label and date, a strip of image
 * thumbnails and a selection checkbox. Filtering does not match locally: publishResults empties
 * the shown list and calls searchNotes, which asks NotesApi for the query. When that request
 * completes, the callback replaces the notes if results came back, rebuilds the checkbox flags and
 * refreshes the rows. A checkbox toggle writes its flag and passes the whole flag list to the
 * selection listener. The context field serves the API, error handling and image views.
 */
package com.drarovan.android.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.model.apiresponse.notes.NoteBean;
import com.drarovan.android.model.apiresponse.notes.SearchNotesListResponse;
import com.drarovan.android.utilities.DateUtils2;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<NoteBean> notes;
    private List<NoteBean> allNotes = new ArrayList<>();
    /**
     * Lined up with notes by index. It is rebuilt as all unchecked when setNotes, clearNotes or a
     * finished search replaces the list.
     */
    private List<Boolean> checkedStates = new ArrayList<>();
    private boolean selectionMode = false;
    /**
     * Set in the constructor and replaced by the parent's context each time a row view is created.
     * searchNotes casts it to Activity for error handling.
     */
    private Context context;
    /**
     * Optional. When it is null, a toggle only updates checkedStates.
     */
    private SelectablePhotoAdapter.SelectionListener selectionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNoteViewHolder(viewGroup, i);
    }

    /**
     * Sends the query and returns at once. The list changes only in the callbacks.
     */
    private void searchNotes(String query) {
        NotesApi notesApi = NotesApi.getInstance(context);
        notesApi.searchNotes(query, new ApiCallback<SearchNotesListResponse>() {
            @Override
            public void onSuccess(SearchNotesListResponse response) {
                // Notes are replaced only when the response exists, handleError returns true for
                // it, and it has at least one note. Otherwise notes stays as it was, which after
                // publishResults is an empty list. The cast needs context to be an Activity.
                if (response != null && ErrorHandler.getInstance().handleError((Activity) context, response)) {
                    if (response.getData() != null && !response.getData().isEmpty()) {
                        List<NoteBean> data = response.getData();
                        notes = data;
                    }
                }
                // The flags are rebuilt on every outcome so they match notes whatever the search
                // returned. With 4 results there are 4 unchecked flags.
                checkedStates = new ArrayList<>();
                for (int i = 0; i < notes.size(); i++) {
                    checkedStates.add(false);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(SearchNotesListResponse t) {
                // notes is not changed on failure. The flags are still resized to it and the rows
                // rebound.
                checkedStates = new ArrayList<>();
                for (int i = 0; i < notes.size(); i++) {
                    checkedStates.add(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNoteView((NoteViewHolder) viewHolder, i);
    }

    public NoteAdapter(Context context, List<NoteBean> notesList) {
        this.context = context;
        // A null list becomes an empty one so getItemCount returns 0. A non-null list is kept as
        // the caller's own list.
        this.notes = notesList != null ? notesList : new ArrayList<>();
        if (notes != null && !notes.isEmpty()) {
            allNotes.addAll(notesList);
            // Initialize all checkboxes as unchecked
            for (int i = 0; i < notes.size(); i++) {
                // One unchecked flag per row, so bindNoteView can read checkedStates at each
                // position.
                checkedStates.add(false);
            }
        }
    }

    /**
     * Caches the row's views, looked up once when the row is inflated.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private LinearLayout imagesContainer;
        private CheckBox checkBox;
        private View divider;

        public NoteViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_heading);
            timeView = view.findViewById(R.id.tv_time);
            imagesContainer = view.findViewById(R.id.ll_images);
            checkBox = view.findViewById(R.id.chk_delete);
            divider = view.findViewById(R.id.divider);
        }
    }

    public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the constructor's context with the parent's, and later binds and searches use
        // that one.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself. viewType is
        // ignored.
        View view = inflater.inflate(R.layout.item_list_notes, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionListener(SelectablePhotoAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void bindNoteView(NoteViewHolder viewHolder, int position) {
        NoteBean note = notes.get(position);

        // Set title
        viewHolder.titleView.setText(note.getTitle());

        // Set time
        if (note.getNature().equals("todo")) {
            viewHolder.timeView.setText("To-do list" + " | " +
                    DateUtils2.formatDate(note.getCreatedOn()));
        } else if (note.getNature().equals("meeting")) {
            viewHolder.timeView.setText("Meeting note" + " | " +
                    DateUtils2.formatDate(note.getCreatedOn()));
        } else {
            viewHolder.timeView.setText(DateUtils2.formatDate(note.getCreatedOn()));
        }

        // Clear existing images
        viewHolder.imagesContainer.removeAllViews();

        // Add images if they exist
        if (note.getImageUrl() != null && !note.getImageUrl().isEmpty()) {
            // The strip is shown only when the note has at least one URL. This line is needed
            // because a recycled row may have been hidden for a note without images.
            viewHolder.imagesContainer.setVisibility(View.VISIBLE);

            // Add each image URL to the container
            for (int i = 0; i < note.getImageUrl().size(); i++) {
                // One new ImageView per URL, so a note with 3 URLs adds 3 thumbnails in order.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Load image
                ImageLoader.getInstance().loadUrl(context, note.getImageUrl().get(i), imageView);

                // Set layout parameters
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
                // The 200 by 200 size and the 10 right margin are raw pixels. The margin spaces
                // each thumbnail from the next one in the strip.
                params.setMargins(0, 0, 10, 0);
                viewHolder.imagesContainer.addView(imageView, params);
            }
        } else {
            // GONE collapses the strip, so a row without images gives it no space.
            viewHolder.imagesContainer.setVisibility(View.GONE);
        }

        // Detach the listener of a recycled row before restoring this row's state
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Requires checkedStates to be at least as long as notes. publishResults replaces notes
        // without resizing the flags.
        viewHolder.checkBox.setChecked(checkedStates.get(position));
        // INVISIBLE keeps the checkbox's space, so rows do not shift when selection mode changes.
        viewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        // Captures this bind's position and passes the adapter's own flag list to the listener,
        // not a copy.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkedStates.set(position, isChecked);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(checkedStates);
            }
        });

        // Only the last shown row hides its divider. With 6 notes that is position 5.
        if (position == getItemCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every flag to unchecked, so a selection does not carry over to the new list.
     */
    public void setNotes(List<NoteBean> notes) {
        this.notes = notes;
        checkedStates.clear();
        if (notes != null && !notes.isEmpty()) {
            for (int i = 0; i < notes.size(); i++) {
                checkedStates.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Leaving the mode unticks every row, and entering it keeps the flags. The full rebind shows
     * or hides the checkboxes on visible rows.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        if (!enabled) {
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and its flags together so the two stay the same length.
     */
    public void clearNotes() {
        notes = new ArrayList<>();
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public List<NoteBean> getNotes() {
        return notes;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                // This runs on the filter's worker thread. The shown list is emptied and the
                // search is sent from publishResults, and the request completes through its
                // callback, so the count returned here is 0.
                List<NoteBean> emptied = new ArrayList<>();
                oReturn.count = emptied.size();
                oReturn.values = emptied;
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Empties the shown list before the search is sent; the search callback calls
                // notifyDataSetChanged again when it completes.
                notes = new ArrayList<>();
                // The constraint text is sent unchanged as the query, with no trimming or case
                // change.
                searchNotes(constraint.toString());
                notifyDataSetChanged();
            }
        };
    }
}
