/*
 * Response whose data block carries a status flag and a message. The defaults are false and an
 * empty string, so a missing block reads as a false status with no message.
 */
package com.drarovan.android.model.apiresponse.base;

import com.google.gson.annotations.SerializedName;

/**
 * A response whose "data" holds only a status flag and a message.
 */
public class BaseDataResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public BaseDataResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return this.data;
    }

    public static class Data {
        @SerializedName("status")
        private boolean status = false;

        @SerializedName("message")
        private String message = "";

        public boolean getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
