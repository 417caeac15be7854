package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

import java.util.ArrayList;

/**
 * data, and its list, are null when the keys are missing.
 */
public class CloudSharedResponse extends BaseResponse {
    public static class Data {
        public ArrayList<FileInFolder> getFileInFolderList() {
            return fileInFolderList;
        }

        @c_2(a = "list")
        private ArrayList<FileInFolder> fileInFolderList;
    }

    public Data getData() {
        return data;
    }

    @c_2(a = "data")
    private Data data;
}
