/*
 * Thread listing where the "data" key holds a JSON array that is parsed straight into
 * ChatMessageThread objects. The list starts empty when the key is absent.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetChatThreadResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<ChatMessageThread> threads;

    public GetChatThreadResponse() {
        this.threads = new ArrayList<>();
    }

    public ArrayList<ChatMessageThread> getThreads() {
        return threads;
    }

}
