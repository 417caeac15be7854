/*
 * Models a notification event read from JSON, with a category, an activity, an initiator carrying
 * a name, metadata holding a type and a floating alert, and a set of badge counters. It is plain
 * Gson data with getters only and no Parcelable support.
 */
package com.drarovan.android.model.apiresponse.notification;

import com.drarovan.android.model.apiresponse.profile.FloatingAlert;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class NotificationSocketResponse {

    @SerializedName("category")
    private String category;

    @SerializedName("initiator")
    private Initiator initiator;

    @SerializedName("metaData")
    private MetaData metaData;

    @SerializedName("activity")
    private String activity;

    /**
     * Builds every nested object up front, including counters declared at the end of the class, so
     * the getters return non-null values when keys are missing.
     */
    public NotificationSocketResponse() {
        this.counters = new NotificationBadgeCountSocketResponse();
        this.category = "";
        this.activity = "";
        this.initiator = new Initiator();
        this.metaData = new MetaData();
    }

    public Initiator getInitiator() {
        return initiator;
    }

    public String getCategory() {
        return category;
    }

    public static class Initiator {
        @SerializedName("name")
        private Name name;

        public Initiator() {
            this.name = new Name();
        }

        public Name getName() {
            return name;
        }
    }

    public String getActivity() {
        return activity;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public static class MetaData {
        @SerializedName("type")
        private String type;

        @SerializedName("alert")
        private FloatingAlert alert;


        public MetaData() {
            this.type = "";
            this.alert = new FloatingAlert();
        }

        public FloatingAlert getAlert() {
            return alert;
        }

        public String getType() {
            return type;
        }
    }

    public NotificationBadgeCountSocketResponse getCounters() {
        return counters;
    }

    /**
     * Declared after the methods but still set by the constructor; Gson finds fields by
     * reflection, so their position in the class does not matter.
     */
    @SerializedName("counters")
    private NotificationBadgeCountSocketResponse counters;
}
