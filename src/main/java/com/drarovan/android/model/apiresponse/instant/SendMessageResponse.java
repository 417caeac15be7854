/*
 * Exposes the sent message that the server returns under data; when data is missing, getMessage
 * returns an empty ChatMessage instead of null.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class SendMessageResponse extends BaseResponse {

    @SerializedName("data")
    private ChatMessage message;

    public SendMessageResponse() {
        this.message = new ChatMessage();
    }

    public ChatMessage getMessage() {
        return this.message;
    }
}
