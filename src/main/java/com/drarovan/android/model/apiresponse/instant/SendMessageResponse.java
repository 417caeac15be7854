package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

/**
 * Response to sending a message. The sent message is under "data".
 */
public class SendMessageResponse extends BaseResponse {

    @c_2(a = "data")
    private ChatMessage message;

    /**
     * A non-null default, so getMessage is safe even when "data" is missing.
     */
    public SendMessageResponse() {
        this.message = new ChatMessage();
    }

    public ChatMessage getMessage() {
        return this.message;
    }
}
