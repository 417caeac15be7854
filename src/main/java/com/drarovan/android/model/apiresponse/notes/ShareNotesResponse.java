/*
 * Wraps the reply to sharing notes, holding a MessageBean that starts non-null. The field has no
 * annotation, so under Gson's default naming it matches the key data.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class ShareNotesResponse extends BaseResponse {
    private MessageBean data;

    public ShareNotesResponse() {
        this.data = new MessageBean();
    }

    public MessageBean getData() {
        return data;
    }

    public void setData(MessageBean data) {
        this.data = data;
    }
}
