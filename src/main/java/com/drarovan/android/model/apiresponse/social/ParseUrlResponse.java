/*
 * Response to a URL parse request carrying link preview details (host, image, media type, title)
 * as a SharedFeed.SourceData, which is null when data is absent.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class ParseUrlResponse extends BaseResponse {

    public SharedFeed.SourceData getData() {
        return data;
    }

    @SerializedName("data")
    private SharedFeed.SourceData data;
}
