/*
 * Holds the notification list reply, a list of NotificationData under data, and lets it be passed
 * through a Parcel. Only the list is written to and read from the parcel, each element through
 * NotificationData.CREATOR.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetNotification extends BaseResponse implements Parcelable {

    public static final Creator<GetNotification> CREATOR = new Creator<GetNotification>() {
        @Override
        public GetNotification createFromParcel(Parcel in) {
            return new GetNotification(in);
        }

        @Override
        public GetNotification[] newArray(int size) {
            return new GetNotification[size];
        }
    };
    @SerializedName("data")
    private List<NotificationData> data;

    public GetNotification() {
        this.data = new ArrayList<>();
    }

    /**
     * createTypedArrayList returns null if a null list was written, so data may be null after
     * unparcelling.
     */
    protected GetNotification(Parcel in) {
        this.data = in.createTypedArrayList(NotificationData.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    public List<NotificationData> getData() {
        return data;
    }

    public void setData(List<NotificationData> data) {
        this.data = data;
    }

    /**
     * Swaps in a fresh list rather than clearing the old one, so lists already handed out keep
     * their items.
     */
    public void clearData() {
        data = new ArrayList<>();
    }
}
