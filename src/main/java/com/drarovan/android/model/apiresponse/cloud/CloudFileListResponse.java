/*
 * Reply whose "data" object holds a "list" of CloudFile entries, reached through
 * getData().getFileList().
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudFileListResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public CloudFileListResponse() {
        // Both Data and its list are built up front, so a reply without "data" or without "list"
        // yields an empty list.
        data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("list")
        private List<CloudFile> mFileList;

        public Data() {
            mFileList = new ArrayList<>();
        }

        public List<CloudFile> getFileList() {
            return mFileList;
        }
    }
}
