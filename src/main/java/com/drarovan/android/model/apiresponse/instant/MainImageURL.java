/*
 * An image reference made of a file name and a URL, parsed from the "filename" and "url" keys and
 * passable between components as a Parcelable. Both strings default to "" when a key is absent.
 * writeToParcel writes filename then url, and the parcel constructor reads them in the same order,
 * so swapping one side swaps the two values. A null string written here comes back as null, not
 * "".
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MainImageURL implements Parcelable {

    @SerializedName(value = "filename")
    private String filename;
    @SerializedName(value = "url")
    private String url;

    public MainImageURL() {
        this.filename = "";
        this.url = "";
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filename);
        dest.writeString(this.url);
    }

    /**
     * Public, unlike the protected parcel constructors of the other models, so code outside the
     * class can also build one directly from a Parcel.
     */
    public MainImageURL(Parcel in) {
        this.filename = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<MainImageURL> CREATOR = new Parcelable.Creator<MainImageURL>() {
        @Override
        public MainImageURL createFromParcel(Parcel source) {
            return new MainImageURL(source);
        }

        @Override
        public MainImageURL[] newArray(int size) {
            return new MainImageURL[size];
        }
    };
}
