/*
 * Response flag telling whether the guided tour is complete. It reads false unless the JSON sets
 * "isTourComplete".
 */
package com.drarovan.android.model.apiresponse.auth;

import com.google.gson.annotations.SerializedName;

public class GuideTour {
    @SerializedName("isTourComplete")
    private boolean isTourComplete;

    public GuideTour() {
        isTourComplete = false;
    }

    public boolean getIsTourComplete() {
        return isTourComplete;
    }
}
