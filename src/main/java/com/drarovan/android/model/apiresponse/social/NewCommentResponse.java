/*
 * Response to posting a comment; its data object holds a comments array of strings, and
 * getCommentCount reports its length.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewCommentResponse extends BaseResponse{
    /**
     * Returns 0 when the list is null, for example after an explicit null comments value; three
     * strings give 3.
     */
    public int getCommentCount() {
        return data.mCommentList == null ? 0 : data.mCommentList.size();
    }

    @SerializedName("data")
    private NewCommentWrapper data=new NewCommentWrapper();

    public class NewCommentWrapper {
        @SerializedName("comments")
        List<String> mCommentList = new ArrayList<>();
    }
}
