package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

public class NoteStatusResponse extends BaseResponse {
    @c_2(a = "data")
    private NoteBean data;

    public NoteStatusResponse() {
        // Defaults to an empty note, so getData is not null when "data" is missing.
        this.data = new NoteBean();
    }

    public NoteBean getData() {
        return data;
    }

    public void setData(NoteBean data) {
        this.data = data;
    }
}
