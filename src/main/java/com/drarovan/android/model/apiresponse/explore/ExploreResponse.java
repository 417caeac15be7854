/*
 * Reads the answer's "data" key directly as an array of categories; getExploreCategoryList()
 * returns null when the key is missing.
 */
package com.drarovan.android.model.apiresponse.explore;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExploreResponse extends BaseResponse {

    @SerializedName("data")
    private List<ExploreCategory> exploreCategoryList;

    public List<ExploreCategory> getExploreCategoryList() {
        return exploreCategoryList;
    }
}
