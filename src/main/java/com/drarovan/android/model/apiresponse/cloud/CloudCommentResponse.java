/*
 * Reply whose "data" key is a JSON array of comments, mapped straight into this list. The list
 * starts empty, so a reply without "data" gives an empty list.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudCommentResponse extends BaseResponse {

    @SerializedName("data")
    List<CloudComment> commentList;

    public CloudCommentResponse() {
        commentList = new ArrayList<>();
    }

    public List<CloudComment> getCommentList() {
        return this.commentList;
    }
}
