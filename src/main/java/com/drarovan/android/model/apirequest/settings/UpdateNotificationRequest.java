/*
 * Request body that puts a Notifications object under the "notifications" key. The field stays
 * null until setNotifications is called.
 */
package com.drarovan.android.model.apirequest.settings;

import com.drarovan.android.model.apiresponse.settings.Notifications;
import com.google.gson.annotations.SerializedName;

/**
 * The notification settings to save.
 */
public class UpdateNotificationRequest {

    @SerializedName("notifications")
    private Notifications notifications;

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }
}
