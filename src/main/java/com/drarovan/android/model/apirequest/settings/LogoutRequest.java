package com.drarovan.android.model.apirequest.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Ends the session of one device.
 */
public class LogoutRequest {

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * No constructor sets this field, so deviceId stays null until this call.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
