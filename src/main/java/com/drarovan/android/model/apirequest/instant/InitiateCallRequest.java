package com.drarovan.android.model.apirequest.instant;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Call setup payload. Each field is written under the name in its c_2 value: type, to and target.
 */
public class InitiateCallRequest {

    @a_2
    @c_2(a = "type")
    private String callType;

    @a_2
    @c_2(a = "to")
    private String groupId;

    @a_2
    @c_2(a = "target")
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
