/*
 * Holds a status string and a user string, read from JSON keys of the same names and passed
 * between Android components as a Parcelable; the Parcel constructor reads the two strings in the
 * order writeToParcel writes them.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotifyTo implements Parcelable {
    @SerializedName("status")
    private String status;
    @SerializedName("user")
    private String user;

    /**
     * Starts both fields as empty strings, so a fresh instance, or one Gson builds before applying
     * JSON keys, has no nulls.
     */
    public NotifyTo() {
        status = "";
        user = "";
    }

    protected NotifyTo(Parcel in) {
        status = in.readString();
        user = in.readString();
    }

    public static final Creator<NotifyTo> CREATOR = new Creator<NotifyTo>() {
        @Override
        public NotifyTo createFromParcel(Parcel in) {
            return new NotifyTo(in);
        }

        @Override
        public NotifyTo[] newArray(int size) {
            return new NotifyTo[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public String getUser() {
        return user;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(user);
    }
}
