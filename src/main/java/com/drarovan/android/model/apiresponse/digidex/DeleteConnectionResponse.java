/*
 * Gson model whose data block holds only a message. Both the block and the message are
 * initialized, so getData().getMessage() gives an empty string rather than null when the server
 * omits them.
 */
package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to removing a connection, with a message to show.
 */
public class DeleteConnectionResponse extends BaseResponse {
    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("message")
        private String message = "";

        public String getMessage() {
            return message;
        }
    }
}
