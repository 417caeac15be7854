package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * One chat group read by id; "data" is the thread.
 */
public class ChatGroupDetailResponse extends BaseResponse {
    @SerializedName("data")
    private ChatMessageThread chatMessageThread;

    public ChatMessageThread getChatMessageThread() {
        return chatMessageThread;
    }
}
