/*
 * Gson-mapped reply to a file upload whose "data" is the stored file as a CloudFile.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class UploadFileResponse extends BaseResponse {

    /**
     * Starts as an empty CloudFile, so getData is non-null unless the server sends data as null or
     * setData passes null.
     */
    @SerializedName("data")
    private CloudFile data = new CloudFile();

    public CloudFile getData() {
        return data;
    }

    public void setData(CloudFile data) {
        this.data = data;
    }

}
