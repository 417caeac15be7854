package com.drarovan.android.model.apiresponse.explore;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.instant.CallDetail;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a reply on a call (accept, reject, drop, end, sync): the call as it now stands.
 */
public class ReplyCallResponse extends BaseResponse {
    @SerializedName("data")
    private CallDetail callDetail;

    /**
     * Starts with an empty call (blank id and status, no members) so getCallDetail() is not null
     * when "data" is missing.
     */
    public ReplyCallResponse() {
        this.callDetail = new CallDetail();
    }

    public CallDetail getCallDetail() {
        return callDetail;
    }
}
