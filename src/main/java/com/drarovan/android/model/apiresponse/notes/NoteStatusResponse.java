/*
 * Wraps a note status reply, binding the data key to a single NoteBean that starts empty, so
 * getData is non-null when the reply lacks data.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class NoteStatusResponse extends BaseResponse {
    @SerializedName("data")
    private NoteBean data;

    public NoteStatusResponse() {
        this.data = new NoteBean();
    }

    public NoteBean getData() {
        return data;
    }

    public void setData(NoteBean data) {
        this.data = data;
    }
}
