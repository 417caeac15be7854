/*
 * Holds the title text and style name of one notification line, filled by Gson from JSON or
 * carried in a Parcel. Both fields start as empty strings, and both sides of the Parcel code
 * handle title first, then style.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One message line of a notification and its style.
 */
public class Message implements Parcelable {

    @SerializedName("title")
    private String title;

    @SerializedName("style")
    private String style;

    public Message() {
        this.title = "";
        this.style = "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Must read title before style, matching writeToParcel; reversing either side swaps the two
     * values without any error.
     */
    protected Message(Parcel in) {
        this.title = in.readString();
        this.style = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.style);
    }

    /**
     * Android uses this field by name to rebuild a Message from a Parcel.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
