/*
 * Gson-mapped reply whose "data" is a plain array of recent photo groups. The list is null if the
 * key is absent.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudRecentPhotoResponse extends BaseResponse {

    public List<CloudRecentPhoto> getData() {
        return data;
    }

    @SerializedName("data")
    private List<CloudRecentPhoto> data;

}
