/*
 * Gson-mapped reply that lists the files of one folder as FileInFolder entries under "data.list".
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFileInFolderResponse extends BaseResponse {


    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        public ArrayList<FileInFolder> getList() {
            return list;
        }

        /**
         * Defaults to an empty list, so a reply without "list" iterates as empty.
         */
        @SerializedName("list")
        ArrayList<FileInFolder> list = new ArrayList<>();

    }

}
