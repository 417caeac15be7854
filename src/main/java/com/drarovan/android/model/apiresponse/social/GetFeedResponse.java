/*
 * Response holding a single Feed under data, starting as an empty Feed with empty strings and
 * lists.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class GetFeedResponse extends BaseResponse {
    @SerializedName("data")
    private Feed data=new Feed();

    public Feed getData() {
        return data;
    }
}
