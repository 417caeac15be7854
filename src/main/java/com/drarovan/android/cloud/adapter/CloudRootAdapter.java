/*
 * Shows the cloud home screen as a fixed list of five rows, My Files, Photos, Notes, Shared and
 * Deleted, each with an icon, a title and a count subtitle. The constructor copies every count out
 * of the CloudDetail once, into int fields, and also stores the My Files folder count and the
 * Photos album count in AppPreferences. Binding reads only these fields, so the rows show the
 * counts as they were when the adapter was built. Tapping a row passes its position, 0 to 4, to
 * the fragment's openSection.
 */
package com.drarovan.android.cloud.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.cloud.CloudHomeFragment;
import com.drarovan.android.model.apiresponse.cloud.CloudDetail;

public class CloudRootAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        // Fixed at five to match cases 0 to 4 in bindRootItem; the divider check also uses this
        // value to find the last row.
        return 5;
    }

    private CloudDetail cloudDetail;
    private Activity activity;
    private CloudHomeFragment listener;

    /**
     * Counts start at zero and keep that value when cloudDetail is null or when loadCounts stops
     * early on an exception.
     */
    int myFilesFolderCount = 0, photosFolderCount = 0, myFilesFileCount = 0, photosFileCount = 0, notesFolderCount = 0, notesFileCount = 0, sharedItemCount = 0, deletedItemCount = 0;

    public CloudRootAdapter(Activity activity, CloudDetail cloudDetail, CloudHomeFragment listener) {
        this.cloudDetail = cloudDetail;
        this.activity = activity;
        this.listener = listener;
        loadCounts();
    }

    /**
     * Reads each section's counts in order; if a section getter returns null, the resulting
     * exception is caught, counts read before it keep their values and the rest stay zero. The two
     * preference writes come last, so they happen only when every read succeeded.
     */
    private void loadCounts() {
        try {
            if (cloudDetail != null) {
                myFilesFolderCount = cloudDetail.getMyFiles().getFolderCount();
                myFilesFileCount = cloudDetail.getMyFiles().getFileCount();
                photosFolderCount = cloudDetail.getPhotos().getFolderCount();
                photosFileCount = cloudDetail.getPhotos().getFileCount();
                sharedItemCount = cloudDetail.getShared().getItemCount();
                deletedItemCount = cloudDetail.getDeleted().getItemCount();
                notesFolderCount = cloudDetail.getNotes().getFolderCount();
                notesFileCount = cloudDetail.getNotes().getFileCount();
                AppPreferences.getInstance(activity).putInt("folder_count", myFilesFolderCount);
                AppPreferences.getInstance(activity).putInt("album_count", photosFolderCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored and the holder is always a
        // RootViewHolder.
        return createRootViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RootViewHolder instances.
        bindRootItem((RootViewHolder) holder, position);
    }

    /**
     * Fills icon, title and subtitle by position. A count below 2 takes the singular word, so 3
     * folders and 1 file give "3 Folders | 1 File", while 0 folders and 5 files give "0 Folder | 5
     * Files". The folder part is set with setText and the file part appended after it, so setText
     * must come first or text from a recycled row would remain.
     */
    public void bindRootItem(RootViewHolder rootViewHolder, final int position) {
        switch (position) {
            case 0:
                rootViewHolder.iconView.setImageResource(R.drawable.ic_cloud_my_files);
                rootViewHolder.titleView.setText("My Files");
                if (myFilesFolderCount < 2) {
                    rootViewHolder.subtitleView.setText(myFilesFolderCount + " Folder | ");
                } else {
                    rootViewHolder.subtitleView.setText(myFilesFolderCount + " Folders | ");
                }
                if (myFilesFileCount < 2) {
                    rootViewHolder.subtitleView.append(myFilesFileCount + " File");
                } else {
                    rootViewHolder.subtitleView.append(myFilesFileCount + " Files");
                }
                break;
            case 1:
                rootViewHolder.iconView.setImageResource(R.drawable.ic_cloud_photos);
                rootViewHolder.titleView.setText("Photos");
                if (photosFolderCount < 2) {
                    rootViewHolder.subtitleView.setText(photosFolderCount + " Album | ");
                } else {
                    rootViewHolder.subtitleView.setText(photosFolderCount + " Albums | ");
                }
                if (photosFileCount < 2) {
                    rootViewHolder.subtitleView.append(photosFileCount + " Photo");
                } else {
                    rootViewHolder.subtitleView.append(photosFileCount + " Photos");
                }
                break;
            case 2:
                rootViewHolder.iconView.setImageResource(R.drawable.ic_cloud_note);
                rootViewHolder.titleView.setText("Notes");
                if (notesFolderCount < 2) {
                    rootViewHolder.subtitleView.setText(notesFolderCount + " Notebook | ");
                } else {
                    rootViewHolder.subtitleView.setText(notesFolderCount + " Notebooks | ");
                }
                if (notesFileCount < 2) {
                    rootViewHolder.subtitleView.append(notesFileCount + " Note");
                } else {
                    rootViewHolder.subtitleView.append(notesFileCount + " Notes");
                }
                break;
            // Shared and Deleted have a single item count, so their subtitle is set in one step.
            case 3:
                rootViewHolder.iconView.setImageResource(R.drawable.ic_cloud_shared);
                rootViewHolder.titleView.setText("Shared");
                if (sharedItemCount < 2) {
                    rootViewHolder.subtitleView.setText(sharedItemCount + " Item");
                } else {
                    rootViewHolder.subtitleView.setText(sharedItemCount + " Items");
                }
                break;
            case 4:
                rootViewHolder.iconView.setImageResource(R.drawable.ic_cloud_deleted);
                rootViewHolder.titleView.setText("Deleted");
                if (deletedItemCount < 2) {
                    rootViewHolder.subtitleView.setText(deletedItemCount + " Item");
                } else {
                    rootViewHolder.subtitleView.setText(deletedItemCount + " Items");
                }
                break;
        }

        // A new listener replaces the old one on each bind, so a recycled row opens the section
        // for the position it now shows.
        rootViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSection(position);
            }
        });

        // The last row has no divider below it
        if (position == getItemCount() - 1) {
            // Both branches are needed because holders are recycled; a holder that last showed the
            // final row would otherwise keep its divider hidden at another position.
            rootViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            rootViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public RootViewHolder createRootViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the view itself while layout
        // params from parent still apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_root, parent, false);
        return new RootViewHolder(itemView);
    }

    /**
     * Finds the row views by id once per inflated row; the subtitle is tvDesignation and the click
     * target is relative_layout_folder_detail.
     */
    public class RootViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
        private RelativeLayout itemLayout;
        private View dividerView;

        public RootViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvName);
            subtitleView = (TextView) itemView.findViewById(R.id.tvDesignation);
            iconView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_folder_detail);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
