/*
 * Holds a single image URL, which Gson reads from the JSON key url, and lets Android pass it
 * between components as a Parcelable by writing and reading that one string.
 */
package com.drarovan.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageUrl implements Parcelable {

    @SerializedName("url")
    private String url;

    /**
     * Defaults the url to an empty string, so getUrl does not return null for objects built here.
     */
    public ImageUrl(){
        this.url = "";
    }

    public ImageUrl(String url){
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads back the one string that writeToParcel writes; both sides must keep the same fields in
     * the same order.
     */
    protected ImageUrl(Parcel in) {
        url = in.readString();
    }

    public static final Creator<ImageUrl> CREATOR = new Creator<ImageUrl>() {
        @Override
        public ImageUrl createFromParcel(Parcel in) {
            return new ImageUrl(in);
        }

        @Override
        public ImageUrl[] newArray(int size) {
            return new ImageUrl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

}
