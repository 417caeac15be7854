package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

public class ParseUrlResponse extends BaseResponse {

    /**
     * Null when the response has no "data" value, since no default is set.
     */
    public SharedFeed.SourceData getData() {
        return data;
    }

    @c_2(a="data")
    private SharedFeed.SourceData data;
}
