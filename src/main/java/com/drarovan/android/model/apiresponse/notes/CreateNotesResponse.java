/*
 * Holds the reply to creating a note, binding the JSON key data to a NoteBean that starts empty,
 * so getNote is non-null when the key is absent.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CreateNotesResponse extends BaseResponse {
    @SerializedName("data")
    private NoteBean note;

    public CreateNotesResponse() {
        this.note = new NoteBean();
    }

    public NoteBean getNote() {
        return note;
    }

    public void setNote(NoteBean note) {
        this.note = note;
    }
}
