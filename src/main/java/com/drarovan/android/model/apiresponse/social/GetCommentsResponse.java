/*
 * Response holding the comment list under the data key. The list is empty by default, so
 * getComments returns a list even when the key is absent.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCommentsResponse extends BaseResponse {
    public ArrayList<Comment> getComments() {
        return comments;
    }

    @SerializedName("data")
    private ArrayList<Comment> comments = new ArrayList<>();


}
