/*
 * Gson-mapped reply to a share request, with a status flag and message nested under "data".
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CloudShareFileResponse extends BaseResponse {
    public Data getData() {
        return data;
    }

    /**
     * Starts as an empty Data, so getData is non-null unless the JSON sends data as null.
     */
    private Data data = new Data();

    public static class Data {
        /**
         * Defaults to false and an empty message when the server leaves them out.
         */
        @SerializedName("status")
        private boolean status = false;

        @SerializedName("message")
        private String message = "";

        public String getMessage() {
            return message;
        }

        public boolean getStatus() {
            return status;
        }
    }

}
