package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

public class GetFeedResponse extends BaseResponse {
    /**
     * Defaults to an empty Feed so callers need not null-check the result.
     */
    @c_2(a = "data")
    private Feed data=new Feed();

    public Feed getData() {
        return data;
    }
}
