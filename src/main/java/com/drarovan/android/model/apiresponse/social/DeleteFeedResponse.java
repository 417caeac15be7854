/*
 * Response to a feed deletion whose data payload is one string, empty by default.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class DeleteFeedResponse extends BaseResponse {
    private String data="";

    public String getData() {
        return data;
    }
}
