/*
 * Shows a server response of deleted cloud items as one RecyclerView list. The list has up to
 * three sections (folders and notebooks, then files, then notes), each led by a header row, and
 * ends with a blank spacer row. getItemCount computes the row count and fills itemTypes, a
 * per-position view-type table that getItemViewType reads. onBindViewHolder turns each position
 * back into an index within its section by subtracting the rows before it. Selection lives on the
 * response items through their selected flags: check boxes write those flags and report the
 * running total to a SelectionCountListener, and the getSelected…Ids methods read them back.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.c.FileTypes;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudDeletedItem;
import com.drarovan.android.model.apiresponse.cloud.CloudGetDeletedResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class CloudDeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holds the three lists every row is drawn from; selection flags are written straight onto its
     * items, so the caller's response object carries the selection.
     */
    private CloudGetDeletedResponse deletedResponse;
    private SelectionCountListener selectionListener;
    /**
     * When true, bound item rows show their check boxes and a tap on a row toggles its box; it is
     * package-private and changed through setSelectionMode, which also rebinds.
     */
    boolean selectionMode = false;
    /**
     * View type for each adapter position, rebuilt by getItemCount; getItemViewType indexes it
     * directly, so it must be filled before any position is asked for.
     */
    private int itemTypes[];
    private Context context;


    /**
     * The seven view types are final with constant initializers, which makes them constant
     * variables usable as case labels in both switches; headers are 0 to 2, item rows 3 to 5, and
     * the spacer 6.
     */
    private final int headerFolderType = 0;
    private final int headerFileType = 1;
    private final int headerNoteType = 2;

    private final int itemFolderType = 3;
    private final int itemFileType = 4;
    private final int itemNoteType = 5;

    private final int spacerType = 6;

    /**
     * Last computed row count and header count, refreshed on each getItemCount call.
     */
    private int itemCount = 0;
    private int headerCount = 0;

    /**
     * Write cursor into itemTypes while getItemCount lays out the rows; it is set back to 0 after
     * each pass.
     */
    private int itemTypeIndex = 0;

    public CloudDeletedAdapter(Context context, CloudGetDeletedResponse cloudGetDeletedResponse) {
        this.context = context;
        this.deletedResponse = cloudGetDeletedResponse;
    }

    /**
     * Counts one header per non-empty section, so the result is 0 to 3.
     */
    private int countHeaders() {
        int headerCount = 0;

        if (!deletedResponse.getFolderNotebookList().isEmpty()) {
            headerCount += 1;
        }

        if (!deletedResponse.getFileList().isEmpty()) {
            headerCount += 1;
        }

        if (!deletedResponse.getNotesList().isEmpty()) {
            headerCount += 1;
        }

        return headerCount;
    }

    /**
     * 1 when the folders and notebooks section has a header, else 0; the file and note index
     * arithmetic subtracts it so an absent section takes no rows.
     */
    private int folderHeaderCount() {
        int folderHeaderCount = 0;
        if (!deletedResponse.getFolderNotebookList().isEmpty()) {
            folderHeaderCount += 1;
        }
        return folderHeaderCount;
    }

    /**
     * Same as folderHeaderCount for the files section; only note positions need it, since notes
     * come after files.
     */
    private int fileHeaderCount() {
        int fileHeaderCount = 0;
        if (!deletedResponse.getFileList().isEmpty()) {
            fileHeaderCount += 1;
        }
        return fileHeaderCount;
    }

    @Override
    public int getItemCount() {
        // Rows are every item of the three lists plus one header per non-empty section plus the
        // trailing spacer; for example 2 folders, 3 files and 1 note give 2 + 3 + 1 + 3 + 1 = 10
        // rows.
        headerCount = countHeaders();
        //plus one represents an empty bottom item which is shown as a spacer
        itemCount = deletedResponse.getFolderNotebookList().size() + deletedResponse.getFileList().size() + deletedResponse.getNotesList().size() + headerCount + 1;
        // A fresh array of exactly itemCount slots; the sections fill itemCount - 1 of them and
        // the spacer takes the last, so the example above is laid out as 0,3,3,1,4,4,4,2,5,6.
        itemTypes = new int[itemCount];
        // Each pass of this loop writes the whole layout from slot 0; the reset of itemTypeIndex
        // at its end is what lets the next pass start over without running past the array.
        for (int i = 0; i < itemCount; i++) {
            // Sections are written in a fixed order (folders, files, notes), and an empty list
            // writes neither its header nor any rows; the offsets in onBindViewHolder assume this
            // order.
            if (!deletedResponse.getFolderNotebookList().isEmpty()) {
                itemTypes[itemTypeIndex] = headerFolderType;
                itemTypeIndex += 1;
                for (int n = 0; n < deletedResponse.getFolderNotebookList().size(); n++) {
                    itemTypes[itemTypeIndex] = itemFolderType;
                    itemTypeIndex += 1;
                }
            }
            if (!deletedResponse.getFileList().isEmpty()) {
                itemTypes[itemTypeIndex] = headerFileType;
                itemTypeIndex += 1;
                for (int n = 0; n < deletedResponse.getFileList().size(); n++) {
                    itemTypes[itemTypeIndex] = itemFileType;
                    itemTypeIndex += 1;
                }
            }
            if (!deletedResponse.getNotesList().isEmpty()) {
                itemTypes[itemTypeIndex] = headerNoteType;
                itemTypeIndex += 1;
                for (int n = 0; n < deletedResponse.getNotesList().size(); n++) {
                    itemTypes[itemTypeIndex] = itemNoteType;
                    itemTypeIndex += 1;
                }
            }

            //below lines are for adding empty view to show spacer
            itemTypes[itemTypeIndex] = spacerType;
            // The spacer has just filled slot itemCount - 1, where the cursor stopped after the
            // sections; clearing the cursor here makes the next pass and the next call start at
            // slot 0.
            itemTypeIndex = 0;

        }
        return itemCount;
    }


    @Override
    public int getItemViewType(int position) {
        // Reads the table built by getItemCount, so position must be below the itemCount computed
        // by the latest call.
        return itemTypes[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three header types and the spacer share the header layout, and the three item types
        // share the item layout; the type stays on the holder so onBindViewHolder can tell them
        // apart.
        switch (viewType) {
            case headerFolderType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new DeletedHeaderViewHolder(view);
            }
            case headerFileType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new DeletedHeaderViewHolder(view);
            }
            case headerNoteType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new DeletedHeaderViewHolder(view);
            }
            case itemFolderType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_deleted_list, parent, false);
                return new DeletedItemViewHolder(view);
            }
            case itemFileType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_deleted_list, parent, false);
                return new DeletedItemViewHolder(view);
            }
            case itemNoteType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_deleted_list, parent, false);
                return new DeletedItemViewHolder(view);
            }
            case spacerType: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deleted_header, parent, false);
                return new DeletedHeaderViewHolder(view);
            }
            // Unknown types get no holder, which onBindViewHolder skips through its null check.
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder==null){
            return;
        }
        switch (holder.getItemViewType()) {
            case headerFolderType: {

                final DeletedHeaderViewHolder headerViewHolder = (DeletedHeaderViewHolder) holder;
                // Header titles show the size of their section's list, such as FOLDERS & NOTEBOOKS
                // (2).
                headerViewHolder.titleView.setText(String.format("FOLDERS & NOTEBOOKS (%d)", deletedResponse.getFolderNotebookList().size()));
                break;
            }
            case headerFileType: {
                final DeletedHeaderViewHolder headerViewHolder = (DeletedHeaderViewHolder) holder;
                headerViewHolder.titleView.setText(String.format("FILES (%d)", deletedResponse.getFileList().size()));

                break;
            }
            case headerNoteType: {
                final DeletedHeaderViewHolder headerViewHolder = (DeletedHeaderViewHolder) holder;
                headerViewHolder.titleView.setText(String.format("NOTES (%d)", deletedResponse.getNotesList().size()));

                break;
            }
            case itemFolderType: {
                // The folders section, when present, is always first with its header at position
                // 0, so row position p maps to list index p - 1.
                final int index = position - 1;
                final DeletedItemViewHolder deletedViewHolder = (DeletedItemViewHolder) holder;
                // Items whose type is exactly folder get the folder icon; every other type,
                // notebook included, gets the notebook icon.
                if (deletedResponse.getFolderNotebookList().get(index).getType().equals("folder")) {
                    deletedViewHolder.iconView.setImageResource(R.drawable.ic_cloud_folder);
                } else {
                    deletedViewHolder.iconView.setImageResource(R.drawable.ic_notebook1);
                }
                deletedViewHolder.nameView.setText(deletedResponse.getFolderNotebookList().get(index).getName());
                if (selectionMode) {
                    deletedViewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    deletedViewHolder.checkBox.setVisibility(View.INVISIBLE);
                }
                // The old listener is removed before restoring the checked state, because a
                // recycled holder still carries the listener from its previous item, and
                // setChecked would otherwise write that item's flag and report a count.
                deletedViewHolder.checkBox.setOnCheckedChangeListener(null);
                deletedViewHolder.checkBox.setChecked(deletedResponse.getFolderNotebookList().get(index).isSelected());
                deletedViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag goes on the item itself, then the total is recounted from all
                        // four id lists; items in this list whose type is neither folder nor
                        // notebook are not counted.
                        deletedResponse.getFolderNotebookList().get(index).setSelected(isChecked);
                        if (selectionListener != null)
                            selectionListener.onCountChanged(getSelectedFolderIds().size() + getSelectedNotebookIds().size() + getSelectedFileIds().size() + getSelectedNoteIds().size());
                    }
                });
                deletedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside selection mode a tap does nothing; inside it the tap flips the
                        // box, which runs the checked listener above.
                        if (selectionMode)
                            deletedViewHolder.checkBox.setChecked(!deletedViewHolder.checkBox.isChecked());
                    }
                });
                // The last row of a section hides its divider so no line appears right before the
                // next header or the spacer.
                if (index == deletedResponse.getFolderNotebookList().size() - 1) {
                    deletedViewHolder.divider.setVisibility(View.GONE);
                } else {
                    deletedViewHolder.divider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case itemFileType: {
                // File rows come after the folder header, the folder rows and their own header;
                // with 2 folders the file at position 4 gives 4 - 2 - 1 - 1 = 0, and with no
                // folders position 1 gives 1 - 0 - 0 - 1 = 0.
                final int index = position - deletedResponse.getFolderNotebookList().size() - folderHeaderCount() - 1;
                final DeletedItemViewHolder deletedViewHolder = (DeletedItemViewHolder) holder;
                deletedViewHolder.nameView.setText(deletedResponse.getFileList().get(index).getName());
                if (selectionMode) {
                    deletedViewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    deletedViewHolder.checkBox.setVisibility(View.INVISIBLE);
                }
                deletedViewHolder.checkBox.setOnCheckedChangeListener(null);
                deletedViewHolder.checkBox.setChecked(deletedResponse.getFileList().get(index).isSelected());
                deletedViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        deletedResponse.getFileList().get(index).setSelected(isChecked);
                        if (selectionListener != null)

                            selectionListener.onCountChanged(getSelectedFolderIds().size() + getSelectedNotebookIds().size() + getSelectedFileIds().size() + getSelectedNoteIds().size());
                    }
                });
                deletedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode)
                            deletedViewHolder.checkBox.setChecked(!deletedViewHolder.checkBox.isChecked());
                    }
                });
                // The lower-cased extension is matched against FileTypes' list, and its position
                // there selects the icon from fileIconResIds; an unknown extension loads a remote
                // PNG named after the extension as written, with ic_default as fallback.
                String extension = org.apache.commons.io.FilenameUtils.getExtension(deletedResponse.getFileList().get(index).getName()).toLowerCase();
                int index2 = FileTypes.fileExtensionList.indexOf(extension);
                if (index2 == -1) {
                    ImageHelper.getInstance().loadImageWithFallback(context, deletedViewHolder.iconView, "https://res.cloudinary.com/your-cloud-name/image/upload/v1468397829/assets/cloud/" + org.apache.commons.io.FilenameUtils.getExtension(deletedResponse.getFileList().get(index).getName()) + ".png", R.drawable.ic_default, ImageOptions.getInstance(context).getMediumUrl());

                } else {
                    deletedViewHolder.iconView.setImageResource(FileTypes.fileIconResIds[index2]);
                }

                if (index == deletedResponse.getFileList().size() - 1) {
                    deletedViewHolder.divider.setVisibility(View.GONE);
                } else {
                    deletedViewHolder.divider.setVisibility(View.VISIBLE);

                }
                break;
            }
            case itemNoteType: {
                // Notes come after both earlier sections and their headers; with 2 folders and 3
                // files the note at position 8 gives 8 - 2 - 3 - 1 - 1 - 1 = 0.
                final int index = position - deletedResponse.getFolderNotebookList().size() - deletedResponse.getFileList().size() - folderHeaderCount() - fileHeaderCount() - 1;
                final DeletedItemViewHolder deletedViewHolder = (DeletedItemViewHolder) holder;
                deletedViewHolder.nameView.setText(deletedResponse.getNotesList().get(index).getName());
                deletedViewHolder.profileImageLayout.setVisibility(View.GONE);
                deletedViewHolder.detailView.setVisibility(View.VISIBLE);
                if (deletedResponse.getNotesList().get(index).getNature().equals("todo")) {
                    deletedViewHolder.detailView.setText("To-do list");
                } else if (deletedResponse.getNotesList().get(index).getNature().equals("meeting")) {
                    deletedViewHolder.detailView.setText("Meeting Agenda");
                } else {
                    deletedViewHolder.detailView.setText("General Note");
                }

                if (selectionMode) {
                    deletedViewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    deletedViewHolder.checkBox.setVisibility(View.INVISIBLE);
                }
                deletedViewHolder.checkBox.setOnCheckedChangeListener(null);
                deletedViewHolder.checkBox.setChecked(deletedResponse.getNotesList().get(index).isSelected());
                deletedViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        deletedResponse.getNotesList().get(index).setSelected(isChecked);
                        if (selectionListener != null)

                            selectionListener.onCountChanged(getSelectedFolderIds().size() + getSelectedNotebookIds().size() + getSelectedFileIds().size() + getSelectedNoteIds().size());
                    }
                });
                deletedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode)
                            deletedViewHolder.checkBox.setChecked(!deletedViewHolder.checkBox.isChecked());
                    }
                });
                if (index == deletedResponse.getNotesList().size() - 1) {
                    deletedViewHolder.divider.setVisibility(View.GONE);
                } else {
                    deletedViewHolder.divider.setVisibility(View.VISIBLE);
                }
                break;
            }

            case spacerType:{
                // The spacer reuses the header layout with no title and no divider and is forced
                // to 70 dp tall, leaving blank room after the last section.
                DeletedHeaderViewHolder viewHolder = (DeletedHeaderViewHolder) holder;

                viewHolder.titleView.setText("");
                viewHolder.divider.setVisibility(View.GONE);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                layoutParams.height = AppUtils.dpToPixels(context, 70);
                viewHolder.itemView.setLayoutParams(layoutParams);
                break;
            }



        }
    }


    /**
     * Receives the new selected total each time a check box changes; it may be left null, and the
     * check box handlers test for that.
     */
    public void setSelectionListener(SelectionCountListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Turning selection off clears the selected flag of every item in all three lists, while
     * turning it on keeps existing flags. Either way the whole list rebinds so check boxes appear
     * or hide, but the listener is not given a new count here.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode == false) {
            for (int i = 0; i < deletedResponse.getFolderNotebookList().size(); i++) {
                deletedResponse.getFolderNotebookList().get(i).setSelected(false);
            }
            for (int i = 0; i < deletedResponse.getFileList().size(); i++) {
                deletedResponse.getFileList().get(i).setSelected(false);
            }

            for (int i = 0; i < deletedResponse.getNotesList().size(); i++) {
                deletedResponse.getNotesList().get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Holder for section headers and the spacer, keeping the title text and divider found in the
     * header layout.
     */
    public static class DeletedHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View divider;


        public DeletedHeaderViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_name);
            divider = v.findViewById(R.id.divider);

        }


    }


    /**
     * Holder shared by folder, file and note rows; only note binding touches detailView and
     * profileImageLayout, the others use name, icon, check box and divider.
     */
    public static class DeletedItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView detailView;
        private ImageView iconView;
        private CheckBox checkBox;
        private RelativeLayout profileImageLayout;
        private LinearLayout divider;


        public DeletedItemViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tvName);
            detailView = (TextView) v.findViewById(R.id.tvDetail);
            iconView = (ImageView) v.findViewById(R.id.ivRoundImage);
            checkBox = (CheckBox) v.findViewById(R.id.chk_delete);
            profileImageLayout = (RelativeLayout) v.findViewById(R.id.rlProfileImage);
            divider = (LinearLayout) v.findViewById(R.id.divider);


        }
    }

    /**
     * Called with the number of selected items across all four id lists after each check box
     * change.
     */
    public interface SelectionCountListener {
        public void onCountChanged(int count);
    }


    /**
     * Returns a new list of the ids of selected items typed folder, in list order; notebooks are
     * gathered separately by getSelectedNotebookIds, so the two never overlap.
     */
    public List<String> getSelectedFolderIds() {
        List<String> ids = new ArrayList<String>();
        for (CloudDeletedItem item : deletedResponse.getFolderNotebookList()) {
            if (item.getType().equals("folder")) {
                if (item.isSelected()) {
                    ids.add(item.getId());
                }
            }
        }
        return ids;
    }

    public List<String> getSelectedNotebookIds() {
        List<String> ids = new ArrayList<String>();
        for (CloudDeletedItem item : deletedResponse.getFolderNotebookList()) {
            if (item.getType().equals("notebook")) {
                if (item.isSelected()) {
                    ids.add(item.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Every selected file counts, with no type check.
     */
    public List<String> getSelectedFileIds() {
        List<String> ids = new ArrayList<String>();
        for (CloudDeletedItem item : deletedResponse.getFileList()) {
            if (item.isSelected()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    /**
     * Every selected note counts, in list order, with no type check.
     */
    public List<String> getSelectedNoteIds() {
        List<String> ids = new ArrayList<String>();
        for (CloudDeletedItem item : deletedResponse.getNotesList()) {
            if (item.isSelected()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }


}
