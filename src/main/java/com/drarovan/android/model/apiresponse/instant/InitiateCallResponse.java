/*
 * Reply to starting a call: its "data" object is parsed into a CallDetail. The field defaults to
 * an empty instance through the constructor Gson calls, so getCallDetail returns that instance
 * when the key is absent.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class InitiateCallResponse extends BaseResponse {
    @SerializedName(value = "data")
    private CallDetail callDetail;

    public InitiateCallResponse() {
        this.callDetail = new CallDetail();
    }

    public CallDetail getCallDetail() {
        return callDetail;
    }
}
