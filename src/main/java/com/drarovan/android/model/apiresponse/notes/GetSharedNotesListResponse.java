/*
 * Wraps the shared notes reply, with notes under data.list. The list is typed as ArrayList, so
 * Gson builds an ArrayList for it, and both levels start non-null for replies missing the keys.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSharedNotesListResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public GetSharedNotesListResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("list")
        private ArrayList<NoteBean> list;

        public Data() {
            this.list = new ArrayList<>();
        }

        public ArrayList<NoteBean> getList() {
            return list;
        }
    }
}
