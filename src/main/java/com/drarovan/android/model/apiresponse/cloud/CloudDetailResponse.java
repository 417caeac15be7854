/*
 * Reply wrapping a CloudDetail under "data". No default is built, so getDetail returns null when
 * "data" is absent.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CloudDetailResponse extends BaseResponse {
    @SerializedName("data")
    CloudDetail detail;

    public CloudDetailResponse() {

    }

    public CloudDetail getDetail() {
        return detail;
    }
}
