/*
 * Wraps the note listing reply, where notes sit in data.list as NoteBean items; the constructors
 * create data and an empty list up front, so a reply without those keys still yields an empty
 * list.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetNotesListResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public GetNotesListResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("list")
        private List<NoteBean> list;

        public Data() {
            this.list = new ArrayList<>();
        }

        public List<NoteBean> getList() {
            return list;
        }
    }
}
