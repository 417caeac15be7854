package com.drarovan.android.model.apirequest.instant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Call setup payload. Each field is written under the name in its SerializedName value: type, to and target.
 */
public class InitiateCallRequest {

    @Expose
    @SerializedName("type")
    private String callType;

    @Expose
    @SerializedName("to")
    private String groupId;

    @Expose
    @SerializedName("target")
    private String targetUserId;

    /**
     * No setter checks its value, and any field left unset stays null.
     */
    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }
}
