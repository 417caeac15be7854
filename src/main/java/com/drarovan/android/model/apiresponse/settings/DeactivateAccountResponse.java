package com.drarovan.android.model.apiresponse.settings;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a change of the account status, with a message to show.
 */
public class DeactivateAccountResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    /**
     * Data is created up front, so getData() and getMsg() are not null when the JSON leaves out
     * "data" or "msg".
     */
    public DeactivateAccountResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("msg")
        private String msg = "";

        public String getMsg() {
            return msg;
        }
    }
}
