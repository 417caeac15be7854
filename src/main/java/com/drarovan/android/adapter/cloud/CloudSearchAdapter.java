package com.drarovan.android.adapter.cloud;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.drarovan.android.cloud.adapter.CloudFileAdapter3;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;

import java.util.List;

/**
 * The cloud search results: CloudFileAdapter3's folders, photos and files, filled by its
 * server-side search filter.
 */
public class CloudSearchAdapter extends CloudFileAdapter3 {

    /**
     * All three arguments pass through unchanged; this class adds nothing to CloudFileAdapter3.
     */
    public CloudSearchAdapter(Context context, List<CloudFile> files, Fragment fragment) {
        super(context, files, fragment);
    }
}
