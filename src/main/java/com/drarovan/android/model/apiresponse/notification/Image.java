/*
 * Wraps one image URL so Gson can read it from JSON and it can be passed between components in a
 * Parcel; the URL is empty until it is set.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image attached to a notification.
 */
public class Image implements Parcelable {

    @SerializedName("url")
    private String url;

    public Image() {
        this.url = "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads back the single string that writeToParcel wrote; a null url written there comes back
     * as null.
     */
    protected Image(Parcel in) {
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
