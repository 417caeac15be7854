/*
 * Response whose data key carries the list of FloatingAlert entries, alongside BaseResponse's
 * fields.
 */
package com.drarovan.android.model.apiresponse.profile;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetFloatingAlertsResponse extends BaseResponse {
    @SerializedName("data")
    private List<FloatingAlert> mFloatingAlerts;

    /**
     * Starting with an empty list means a response without a data key yields an empty list rather
     * than null.
     */
    public GetFloatingAlertsResponse() {
        mFloatingAlerts = new ArrayList<>();
    }

    public List<FloatingAlert> getFloatingAlerts() {
        return mFloatingAlerts;
    }

}
