/*
 * Describes a message sender for display, with a name, an image and an online flag, filled by Gson
 * and carried between components as a Parcel. writeToParcel writes the name, then the image, then
 * the flag as a single byte. The Parcel constructor reads them back in exactly that order, so
 * adding a field means changing both methods together.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.profile.Name;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Sender implements Parcelable {
    public static final Creator<Sender> CREATOR = new Creator<Sender>() {
        @Override
        public Sender createFromParcel(Parcel in) {
            return new Sender(in);
        }

        @Override
        public Sender[] newArray(int size) {
            return new Sender[size];
        }
    };

    @SerializedName("isOnline")
    private boolean isOnline;

    @SerializedName("mainImageURL")
    private MainImageURL mainImageURL;

    @SerializedName("name")
    private Name name;

    public Sender() {
        this.name = new Name();
        this.mainImageURL = new MainImageURL();
        this.isOnline = false;
    }

    protected Sender(Parcel in) {
        this.name = in.readParcelable(Name.class.getClassLoader());
        this.mainImageURL = in.readParcelable(MainImageURL.class.getClassLoader());
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        this.isOnline = in.readByte() != 0;
    }

    public MainImageURL getMainImageURL() {
        return this.mainImageURL;
    }

    public Name getName() {
        return this.name;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getOnline() {
        return this.isOnline;
    }

    public void setMainImageURL(MainImageURL mainImageURL) {
        this.mainImageURL = mainImageURL;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * Auto-unboxes the argument into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setOnline(Boolean online) {
        this.isOnline = online;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.name, flags);
        dest.writeParcelable(this.mainImageURL, flags);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
    }
}
