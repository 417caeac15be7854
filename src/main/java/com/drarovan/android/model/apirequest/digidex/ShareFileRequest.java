/*
 * Bundles item ids with ShareData entries for one share call. The first constructor argument
 * becomes itemIds and the second becomes entries, and both lists are kept by reference.
 */
package com.drarovan.android.model.apirequest.digidex;

import com.drarovan.android.model.apiresponse.cloud.ShareData;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ShareFileRequest {

    @Expose
    private List<String> itemIds;

    @Expose
    private List<ShareData> entries;

    public ShareFileRequest(List<String> fileEntries, List<ShareData> userEntries) {
        this.entries = userEntries;
        this.itemIds = fileEntries;
    }

}
