/*
 * Response holding a list of Feed items under the data key, starting as an empty list so getData
 * never begins as null.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFeedsResponse extends BaseResponse {
    @SerializedName("data")
    private ArrayList<Feed> data=new ArrayList<>();

    public ArrayList<Feed> getData() {
        return data;
    }
}
