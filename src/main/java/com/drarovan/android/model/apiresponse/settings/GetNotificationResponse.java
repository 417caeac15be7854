/*
 * Maps an answer whose "data" object holds a "notifications" object; the constructor and the field
 * initializer give both levels a default, so getData().getNotifications() is not null when the
 * keys are missing.
 */
package com.drarovan.android.model.apiresponse.settings;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The saved notification settings of the user.
 */
public class GetNotificationResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public GetNotificationResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("notifications")
        private Notifications notifications = new Notifications();

        public Notifications getNotifications() {
            return notifications;
        }
    }
}
