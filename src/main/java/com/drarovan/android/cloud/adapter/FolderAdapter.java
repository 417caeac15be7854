package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.drarovan.android.model.apiresponse.cloud.FolderDetail;

import java.util.List;

/**
 * The cloud folder list: the same selectable folder rows as the notebook folder list.
 */
public class FolderAdapter extends com.drarovan.android.list.adapter.FolderAdapter {

    public FolderAdapter(Context context, List<FolderDetail> folders, Fragment fragment) {
        super(context, folders);
    }
}
