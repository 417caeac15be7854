/*
 * Wraps the reply to a to-do update as one NoteBean; with no constructor default, data is null
 * when the reply omits it.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class UpdateToDoListResponse extends BaseResponse {

    @SerializedName("data")
    NoteBean data;

    public NoteBean getData() {
        return data;
    }
}
