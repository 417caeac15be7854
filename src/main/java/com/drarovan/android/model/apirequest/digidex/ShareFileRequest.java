package com.drarovan.android.model.apirequest.digidex;

import com.drarovan.android.model.apiresponse.cloud.ShareData;
import com.google.a.a.a_2;

import java.util.List;

/**
 * Pairs the ids of the items to share with the share entries.
 */
public class ShareFileRequest {

    @a_2
    private List<String> itemIds;

    @a_2
    private List<ShareData> entries;

    /**
     * Both lists are kept by reference, so later changes by the caller show up in this request.
     */
    public ShareFileRequest(List<String> fileEntries, List<ShareData> userEntries) {
        this.entries = userEntries;
        this.itemIds = fileEntries;
    }

}
