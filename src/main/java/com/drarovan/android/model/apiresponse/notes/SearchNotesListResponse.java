/*
 * Wraps the note search reply, where data is a bare array of matching NoteBean items; it defaults
 * to an empty list when the key is absent.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchNotesListResponse extends BaseResponse {
    @SerializedName("data")
    private List<NoteBean> data;

    public SearchNotesListResponse() {
        this.data = new ArrayList<>();
    }

    public List<NoteBean> getData() {
        return data;
    }
}
