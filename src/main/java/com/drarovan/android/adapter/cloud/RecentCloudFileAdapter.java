package com.drarovan.android.adapter.cloud;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.drarovan.android.cloud.adapter.CloudFileAdapter5;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;

import java.util.List;

/**
 * The recent cloud files list: photos and documents with selection, as CloudFileAdapter5 shows them.
 */
public class RecentCloudFileAdapter extends CloudFileAdapter5 {

    /**
     * All three arguments pass through unchanged; this class adds nothing to CloudFileAdapter5.
     */
    public RecentCloudFileAdapter(Context context, List<CloudFile> files, Fragment fragment) {
        super(context, files, fragment);
    }
}
