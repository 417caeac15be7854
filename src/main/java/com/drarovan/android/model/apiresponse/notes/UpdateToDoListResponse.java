package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

public class UpdateToDoListResponse extends BaseResponse {

    @c_2(a = "data")
    NoteBean data;

    public NoteBean getData() {
        return data;
    }
}
