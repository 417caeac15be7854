/*
 * Wraps the recent notes reply, whose data key is a bare array of NoteBean rather than an object
 * with a list; it starts as an empty list.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetRecentNotesListResponse extends BaseResponse {
    @SerializedName("data")
    private List<NoteBean> data;

    public GetRecentNotesListResponse() {
        this.data = new ArrayList<>();
    }

    public List<NoteBean> getData() {
        return data;
    }
}
