/*
 * Holds badge counts for the digidex, cloud, notes, social and instant sections as plain ints,
 * read from JSON by Gson and passed between components as a Parcelable. It is nested inside
 * NotificationCountResponse and NotificationSocketResponse.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationBadgeCountSocketResponse implements Parcelable {

    public static final Creator<NotificationBadgeCountSocketResponse> CREATOR = new Creator<NotificationBadgeCountSocketResponse>() {
        @Override
        public NotificationBadgeCountSocketResponse createFromParcel(Parcel in) {
            return new NotificationBadgeCountSocketResponse(in);
        }

        @Override
        public NotificationBadgeCountSocketResponse[] newArray(int size) {
            return new NotificationBadgeCountSocketResponse[size];
        }
    };
    @SerializedName("digidex")
    private int digidex;
    @SerializedName("cloud")
    private int cloud;
    @SerializedName("notes")
    private int notes;
    @SerializedName("social")
    private int social;
    @SerializedName("instant")
    private int instant;
    private String id;

    /**
     * All counts start at zero, so a missing key reads as a count of zero.
     */
    public NotificationBadgeCountSocketResponse() {
        this.social = 0;
        this.instant = 0;
        this.digidex = 0;
        this.cloud = 0;
        this.notes = 0;
        this.id = "";
    }

    /**
     * Reads social, instant, digidex, cloud, notes and then id, the same order writeToParcel uses,
     * which differs from the field declaration order; the two methods must stay in step.
     */
    protected NotificationBadgeCountSocketResponse(Parcel in) {
        this.social = in.readInt();
        this.instant = in.readInt();
        this.digidex = in.readInt();
        this.cloud = in.readInt();
        this.notes = in.readInt();
        this.id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.social);
        dest.writeInt(this.instant);
        dest.writeInt(this.digidex);
        dest.writeInt(this.cloud);
        dest.writeInt(this.notes);
        dest.writeString(this.id);
    }

    public int getCloud() {
        return cloud;
    }

    public int getDigidex() {
        return digidex;
    }

    public int getInstant() {
        return instant;
    }

    public int getNotes() {
        return notes;
    }

    public int getSocial() {
        return social;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public void setDigidex(int digidex) {
        this.digidex = digidex;
    }

    public void setInstant(int instant) {
        this.instant = instant;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public void setSocial(int social) {
        this.social = social;
    }
}
