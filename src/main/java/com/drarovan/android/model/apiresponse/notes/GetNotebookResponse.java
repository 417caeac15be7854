/*
 * Wraps the notebook listing reply, where the notebooks arrive as FolderDetail entries under
 * data.list. Both data and its list are created in the constructors, so callers get an empty list
 * rather than null when the reply leaves those keys out.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetNotebookResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public GetNotebookResponse() {
        data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("list")
        private List<FolderDetail> list;

        public Data() {
            list = new ArrayList<>();
        }

        public List<FolderDetail> getList() {
            return list;
        }
    }
}
