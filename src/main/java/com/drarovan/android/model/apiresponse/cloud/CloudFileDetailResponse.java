/*
 * Reply wrapping one CloudFileDetail under "data". It is created up front, so getFileDetail
 * returns defaults rather than null when "data" is absent.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CloudFileDetailResponse extends BaseResponse {
    @SerializedName("data")
    private CloudFileDetail fileDetail;

    public CloudFileDetailResponse() {
        fileDetail = new CloudFileDetail();
    }

    public CloudFileDetail getFileDetail() {
        return fileDetail;
    }
}
