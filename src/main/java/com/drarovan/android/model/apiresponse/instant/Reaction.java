/*
 * Carries a message id for a reaction; the constructor leaves notificationId null and there is no
 * setter, so only deserialization can fill it.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.google.gson.annotations.SerializedName;

public class Reaction {
    @SerializedName("message_id")
    private String message_id;

    @SerializedName("notificationId")
    private String notificationId;

    public Reaction(String messageId) {
        this.message_id = messageId;
    }

    public String getMessage_id() {
        return this.message_id;
    }

    public String getNotificationId() {
        return this.notificationId;
    }
}
