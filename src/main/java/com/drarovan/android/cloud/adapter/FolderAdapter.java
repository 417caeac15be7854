package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;

import java.util.List;

/**
 * The cloud folder list: the same selectable folder rows as the notebook folder list, counting files as the other
 * cloud rows word them ("1 File", "2 Files").
 */
public class FolderAdapter extends com.drarovan.android.list.adapter.FolderAdapter {

    public FolderAdapter(Context context, List<FolderDetail> folders, Fragment fragment) {
        // The parent adapter draws the rows; this class only rewords the count line.
        super(context, folders);
    }

    @Override
    public void bindFolderView(FolderViewHolder viewHolder, int position) {
        super.bindFolderView(viewHolder, position);
        // Below 2 the singular is used, 0 included: 1 gives "1 File", 3 gives "3 Files".
        int count = getFolders().get(position).getCount();
        ((TextView) viewHolder.itemView.findViewById(R.id.tvDesignation)).setText(count + (count < 2 ? " File" : " Files"));
    }
}
