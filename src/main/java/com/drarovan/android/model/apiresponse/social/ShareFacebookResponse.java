package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The public link of a post, to be shared on Facebook.
 */
public class ShareFacebookResponse extends BaseResponse {

    /**
     * These defaults keep getData().getUrl() at "" when the JSON has no "data" or "url".
     */
    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("url")
        private String url = "";

        public String getUrl() {
            return url;
        }
    }
}
