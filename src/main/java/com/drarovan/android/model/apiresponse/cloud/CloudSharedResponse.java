/*
 * Gson-mapped reply that lists shared files as FileInFolder entries under "data.list".
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CloudSharedResponse extends BaseResponse {
    public static class Data {
        public ArrayList<FileInFolder> getFileInFolderList() {
            return fileInFolderList;
        }

        /**
         * Null when "list" is absent, since this field has no default, unlike
         * GetFileInFolderResponse.
         */
        @SerializedName("list")
        private ArrayList<FileInFolder> fileInFolderList;
    }

    public Data getData() {
        return data;
    }

    @SerializedName("data")
    private Data data;
}
