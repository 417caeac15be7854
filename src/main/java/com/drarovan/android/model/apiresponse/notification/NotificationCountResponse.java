/*
 * Wraps the badge count reply, binding data to a NotificationBadgeCountSocketResponse that starts
 * with all counts zero, so getData is non-null when the reply lacks data.
 */
package com.drarovan.android.model.apiresponse.notification;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class NotificationCountResponse extends BaseResponse {
    @SerializedName("data")
    private NotificationBadgeCountSocketResponse data;

    public NotificationCountResponse() {
        this.data = new NotificationBadgeCountSocketResponse();
    }

    public NotificationBadgeCountSocketResponse getData() {
        return data;
    }

    public void setData(NotificationBadgeCountSocketResponse data) {
        this.data = data;
    }
}
