package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

import java.util.ArrayList;

/**
 * The "data" array defaults to empty so the getter is never null by default.
 */
public class GetCommentsResponse extends BaseResponse {
    public ArrayList<Comment> getComments() {
        return comments;
    }

    @c_2(a = "data")
    private ArrayList<Comment> comments = new ArrayList<>();


}
