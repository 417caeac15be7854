/*
 * Group listing: the "data" array is parsed into Group objects. The list starts empty, so
 * getGroups returns an empty list instead of null when the key is absent.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetGroupResponse extends BaseResponse {

    @SerializedName("data")
    private List<Group> groups;

    public GetGroupResponse() {
        this.groups = new ArrayList<>();
    }

    public List<Group> getGroups() {
        return groups;
    }

}
